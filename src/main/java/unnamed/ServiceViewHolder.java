/*
 * Caches a service row's name, check box and type views so ServiceArrayAdapter rebinds recycled
 * rows without lookups.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

final class ServiceViewHolder {

    TextView nameView;

    CheckBox checkBox;

    TextView typeView;

    private ServiceArrayAdapter adapter;

    ServiceViewHolder(ServiceArrayAdapter serviceArrayAdapter) {
    }
}
