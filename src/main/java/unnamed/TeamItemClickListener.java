/*
 * Item click handler for the team list. It reads the NamedItem that TeamListAdapter stored as the
 * row's tag and passes that item's id to the team selection screen.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import se.evvitor.sttmobile.activity.TeamSelectionActivity;

public final class TeamItemClickListener implements AdapterView.OnItemClickListener {
	private TeamSelectionActivity activity;

	public TeamItemClickListener(final TeamSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row must be a TextView whose tag is a NamedItem, as TeamListAdapter sets it; a null
		// tag fails here.
		String myteamId = ((NamedItem) ((TextView) view).getTag()).id;
		this.activity.selectTeam(myteamId);
	}
}
