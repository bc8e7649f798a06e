/*
 * Holds the checkbox and the two text views of one service row, so getChildView can skip repeated
 * view lookups.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

final class ChildViewHolder
{
	CheckBox checkBox;
	TextView nameView;
	TextView typeView;

	ChildViewHolder(ServiceExpandableAdapter argAdapter)
	{
	}
}
