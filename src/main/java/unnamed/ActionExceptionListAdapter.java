package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.TesListItem;

/**
 * Shows each TesListItem as a single TextView row. The item is kept in the row's tag for click
 * handling.
 */
public final class ActionExceptionListAdapter extends ArrayAdapter {

        private Vector items;

        public ActionExceptionListAdapter(Context context, int textViewResourceId, Vector items) {
            // The row layout is always aea_listrow, whatever textViewResourceId is.
            super(context, R.layout.aea_listrow, items);
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused and only inflated when none is given.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.aea_listrow, null);
            }

            TesListItem item = (TesListItem) items.get(position);
            // A null item leaves a recycled row with its previous text and tag.
            if (item != null) {
                view.setTag(item);
                // The root of aea_listrow must be a TextView, or this cast fails.
                TextView textView = (TextView) view;
                textView.setText(item.itemText);
                textView.setTag(item);
            }
            return view;
        }
    }
