/*
 * Caches one note row's name, date and description text views.
 */
package unnamed;

import android.widget.TextView;

final class NoteViewHolder {

    TextView nameView;
    TextView dateView;
    TextView descriptionView;

}
