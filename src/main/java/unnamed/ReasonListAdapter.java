/*
 * Binds a Vector of TesListItem entries to rows inflated from R.layout.user. Each row shows the
 * item's text and carries the item's id as its tag, which ReasonSelectionItemClickListener reads
 * back when a row is tapped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.ReasonSelectionActivity;
import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.R;

public final class ReasonListAdapter extends ArrayAdapter {
    private ReasonSelectionActivity activity;
    private Vector items;

    public ReasonListAdapter(ReasonSelectionActivity reasonSelectionActivity, Context context, int i, Vector vector) {
        super(context, R.layout.user, vector);
        this.activity = reasonSelectionActivity;
        this.items = vector;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused when passed in; a new row is inflated only when none is given.
        if (view == null) {
            view = ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.user, null);
        }
        // A null entry leaves the row unchanged, so a recycled row keeps its earlier text.
        TesListItem tesListItem = (TesListItem) this.items.get(i);
        if (tesListItem != null) {
            // The whole row is cast to TextView, so R.layout.user must have a TextView as its
            // root.
            TextView textView = (TextView) view;
            if (textView != null) {
                textView.setText(tesListItem.itemText);
                // The tag holds the item id, which the click listener later uses as an Intent
                // action.
                textView.setTag(tesListItem.itemId);
            }
        }
        return view;
    }
}
