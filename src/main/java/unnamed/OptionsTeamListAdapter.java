package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.OptionsTeamSelection;
import se.evvitor.sttmobile.R;

/**
 * Shows team items as one-line rows. Each row's tag holds its NamedItem, whose id
 * OptionsTeamItemClickListener reads on tap.
 */
public final class OptionsTeamListAdapter
extends ArrayAdapter<NamedItem> {
    private OptionsTeamSelection selection;
    private Vector<NamedItem> items;

    public OptionsTeamListAdapter(OptionsTeamSelection optionsTeamSelection, Context context, int n, Vector<NamedItem> vector) {
        super(context, R.layout.user, vector);
        this.selection = optionsTeamSelection;
        this.items = vector;
    }

    @Override
    public final View getView(int n, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // The inflater comes from the activity, not from the adapter's context.
            view = ((LayoutInflater)this.selection.getSystemService("layout_inflater")).inflate(R.layout.user, null);
        } else {
            view = convertView;
        }
        NamedItem item = this.items.get(n);
        if (item != null) {
            TextView textView = (TextView)view;
            if (textView != null) {
                // Every non-null item sets both text and tag, so a recycled row never keeps an old
                // item.
                textView.setText(item.name);
                textView.setTag(item);
            }
        }
        return view;
    }
}
