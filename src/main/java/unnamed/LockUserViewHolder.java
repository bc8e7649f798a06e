/*
 * Caches a row's view references; LockUserAdapter stores it as the row tag to avoid repeated
 * lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class LockUserViewHolder
{

    public TextView nameText;
    public ImageView iconView;
    TextView infoText;
    TextView deviceText;
    private LockUserDialog dialog;

    public LockUserViewHolder(LockUserDialog lockuserdialog)
    {
    }
}
