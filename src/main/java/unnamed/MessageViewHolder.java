/*
 * Caches one message row's date, sender and subject text views.
 */
package unnamed;

import android.widget.TextView;

final class MessageViewHolder {

    public TextView dateView;
    public TextView fromView;
    public TextView subjectView;

}
