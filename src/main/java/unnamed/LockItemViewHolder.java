/*
 * Holds the four widgets of one BleLockOperationAdapter row. It is stored as the row's tag, so
 * recycled rows skip the findViewById lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class LockItemViewHolder {

    private BleLockOperationAdapter adapter;
    TextView titleView;
    ImageView iconView;
    TextView detailView;
    TextView subtitleView;

    LockItemViewHolder(BleLockOperationAdapter adapter) {
    }
}
