/*
 * List adapter for notes. setItems replaces the contents with a given Vector, and each row shows a
 * note's name, date and description through a NoteViewHolder cached in the row's tag.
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

import se.evvitor.sttmobile.data.NoteInfo;

public final class NoteAdapter extends ArrayAdapter {

    public NoteAdapter(final Context context) {
        // Starts with no list; items arrive through setItems.
        super(context, R.layout.note_row);
    }

    public final void setItems(final Vector notes) {
        // Clears first, so repeated calls replace the contents rather than append to them; a null
        // Vector throws only after the clear has run.
        clear();
        for (int i = 0; i < notes.size(); i++) {
            add(notes.get(i));
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        rowView = createRowView(rowView, parent);
        final NoteViewHolder viewHolder = (NoteViewHolder) rowView.getTag();
        final NoteInfo note = (NoteInfo) getItem(position);
        viewHolder.nameView.setText(note.name);
        // The date string is shown as stored, without formatting.
        viewHolder.dateView.setText(note.date);
        viewHolder.descriptionView.setText(note.description);
        return rowView;
    }

    private View createRowView(final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when there is no recycled row; the holder cached below spares later
            // findViewById calls.
            rowView = inflater.inflate(R.layout.note_row, parent, false);

            final NoteViewHolder viewHolder = new NoteViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.name_view);
            viewHolder.dateView = (TextView) rowView.findViewById(R.id.date_view);
            viewHolder.descriptionView = (TextView) rowView.findViewById(R.id.description_view);

            rowView.setTag(viewHolder);
        }
        return rowView;
    }

}
