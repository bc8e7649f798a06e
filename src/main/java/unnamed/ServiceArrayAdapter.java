/*
 * Renders each service as a row with name, type indicator and check box, reusing row views through
 * a ServiceViewHolder kept in the row tag. The check box state comes from membership in the static
 * VisitActivity.services list, and each check box is tagged with its Service so
 * ServiceClickListener can recover it on a click.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.Service;

/**
 * A simple array adapter which loads the multiselectable service list of the
 * visit.
 */
public final class ServiceArrayAdapter extends ArrayAdapter {

    /**
     * The same list given to the ArrayAdapter superclass; getView reads it by position.
     */
    private ArrayList services;

    private int layoutId;

    public ServiceArrayAdapter(Context context, int textViewResourceId,
            ArrayList services) {
        super(context, textViewResourceId, services);
        this.services = services;
        this.layoutId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ServiceViewHolder holder = null;
        Service service = (Service) services.get(position);

        // New rows are inflated from layoutId and their subviews looked up once; recycled rows
        // take their holder from the tag and keep the previous item's state, so both branches of
        // each if below are needed.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, null);
            holder = new ServiceViewHolder(this);
            holder.nameView = (TextView) row
                    .findViewById(R.id.service_selected_service_name);
            holder.checkBox = (CheckBox) row
                    .findViewById(R.id.service_selected_checkbox);
            holder.typeView = (TextView) row
                    .findViewById(R.id.service_selected_service_type);
            row.setTag(holder);
        } else {
            holder = (ServiceViewHolder) row.getTag();
        }

        // Update the name which is always visible.
        holder.nameView.setText(service.name);

        // Show the service type indicator for typed services.
        if (service.serviceType) {
            holder.typeView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space in the row, unlike GONE.
            holder.typeView.setVisibility(View.INVISIBLE);
        }

        // Services in the selected list are shown checked.
        if (VisitActivity.services != null
                && VisitActivity.services.indexOf(service) != -1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Reference the service object from the check box for later queries.
        if (service != null) {
            holder.checkBox.setTag(service);
        }
        return row;
    }

}
