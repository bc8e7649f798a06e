/*
 * Holds a single label TextView for reuse in a list row.
 */
package unnamed;

import android.widget.TextView;

/**
 * View-innehållshanterare
 */
public final class SectionViewHolder
{
    public TextView label;
}
