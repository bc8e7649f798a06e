/*
 * Adapter that renders a Vector of PersonInfo entries as list rows. It reuses recycled row views
 * and fills three optional text fields with each entry's time, title and detail.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public final class AlarmListAdapter extends ArrayAdapter {
    private Vector items;

    /**
     * The same Vector is handed to the superclass and kept here, so getView reads entries from the
     * list the adapter was built on.
     */
    public AlarmListAdapter(Context context, int expressionislistof, Vector items) {
        super(context, R.layout.alarm_list_item, items);
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as it is; only a null convertView inflates a new cell, and that
        // cell is not attached to the parent.
        if (v == null) {
            LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = i.inflate(R.layout.alarm_list_cell, null);
        }

        // A null entry leaves a recycled row showing its previous values.
        PersonInfo pi = (PersonInfo) items.get(position);
        if (pi != null) {
            v.setTag(pi);

            TextView valueText = (TextView) v.findViewById(R.id.value_text);
            TextView proximityText = (TextView) v.findViewById(R.id.proximity_text);
            TextView temperatureText = (TextView) v.findViewById(R.id.temperature_text);

            if (valueText != null)
                valueText.setText(AppIcon.formatShortTime(pi.timestamp));

            if (proximityText != null) {
                if (pi.title.length() > 0) {
                    proximityText.setText(pi.title);
                } else {
                    proximityText.setText("");
                }
            }

            if (temperatureText != null) {
                // An empty detail shows the loading string in its place, whereas an empty title
                // above just clears its field.
                if (pi.detail.length() > 0) {
                    temperatureText.setText(pi.detail);
                } else {
                    temperatureText.setText(R.string.status_loading);
                }
            }
        }

        return v;
    }
}
