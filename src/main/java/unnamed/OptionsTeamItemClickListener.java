package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import se.evvitor.sttmobile.activity.OptionsTeamSelection;

public final class OptionsTeamItemClickListener implements AdapterView.OnItemClickListener {
    private OptionsTeamSelection selection;

    public OptionsTeamItemClickListener(OptionsTeamSelection optionsTeamSelection) {
        this.selection = optionsTeamSelection;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
        String string = ((NamedItem)((TextView)view).getTag()).id;
        SharedPreferences.Editor editor = this.selection.getSharedPreferences("logginfile", Context.MODE_PRIVATE).edit();
        // the team id is stored as two halves
        String firstHalf = string.substring(0, string.length() / 2);
        String secondHalf = string.substring(string.length() / 2, string.length());
        editor.putString("teamIdfirst", firstHalf.trim());
        editor.putString("teamIdsecond", secondHalf.trim());
        // commit() writes synchronously, so both halves are saved before the team data request
        // starts.
        editor.commit();
        this.selection.requestTeamData(string);
    }
}
