/*
 * List adapter that shows the visit controller's messages, one row per message with date, sender
 * and subject. Rows are inflated once, their text views are cached in a MessageViewHolder tag, and
 * each bind restyles the row according to the read flag. refreshMessages pulls the controller's
 * current list again and appends only messages the adapter does not already hold.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.TesMessage;
import se.evvitor.sttmobile.visit.VisitController;

public final class MessageAdapter extends ArrayAdapter {

    private VisitController visitController;

    public MessageAdapter(final Context context, final VisitController visitController) {
        super(context, R.layout.message_row, visitController.getTesMessages());
        this.visitController = visitController;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        rowView = createRowView(rowView, parent);

        final MessageViewHolder holder = (MessageViewHolder) rowView.getTag();
        final TesMessage message = (TesMessage) getItem(position);
        // The stored date key is parsed by AppIcon.parseKey and shown through
        // AppIcon.formatShortTime.
        holder.dateView.setText(AppIcon.formatShortTime(AppIcon.parseKey(message.date)));
        holder.fromView.setText(message.from);
        holder.subjectView.setText(message.subject);
        // Both branches set the typeface and size because a recycled row may still carry the other
        // state: read messages are plain at 16sp and unread ones bold at 18sp.
        if (message.isRead) {
            holder.fromView.setTypeface(Typeface.DEFAULT);
            holder.fromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.dateView.setTypeface(Typeface.DEFAULT);
        } else {
            holder.fromView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.fromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.dateView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return rowView;
    }

    private void addNewMessages(final Vector messages) {
        for (final TesMessage message : (Vector<TesMessage>) messages) {
            // getPosition returns -1 only for messages not yet in the adapter, so duplicates are
            // skipped.
            if (getPosition(message) == -1) {
                add(message);
                notifyDataSetChanged();
            }
        }
    }

    public final void refreshMessages() {
        for (final TesMessage message : (Vector<TesMessage>) visitController.getTesMessages()) {
            if (getPosition(message) == -1) {
                add(message);
                notifyDataSetChanged();
            }
        }
        // Notifies even when nothing was added, so rows whose read state changed are redrawn.
        notifyDataSetChanged();
    }

    private View createRowView(final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false applies the parent's layout params without adding
            // the row, which the list does itself.
            rowView = inflater.inflate(R.layout.message_row, parent, false);
            final MessageViewHolder viewHolder = new MessageViewHolder();
            viewHolder.dateView = (TextView) rowView.findViewById(R.id.message_date_view);
            viewHolder.fromView = (TextView) rowView.findViewById(R.id.message_from_view);
            viewHolder.subjectView = (TextView) rowView.findViewById(R.id.message_subject_view);

            // The holder stored in the tag lets getView skip findViewById on recycled rows.
            rowView.setTag(viewHolder);
        }
        return rowView;
    }

}
