/*
 * Holds the indicator icon and label views of one group header, for reuse in getGroupView.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder
{
	ImageView iconView;
	TextView labelView;

	GroupViewHolder(ServiceExpandableAdapter argAdapter)
	{
	}
}
