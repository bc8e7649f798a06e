/*
 * Feeds an expandable list of named groups whose entries are services, shown as checkable rows.
 * The constructor installs its own expand, collapse and child-click listeners on the list view.
 * Those keep expandedState current for the group indicators and forward check changes to the
 * supplied listener. Each row takes its checked state from the selected list whenever it is bound,
 * so a box shows checked only while its service is in that list.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.evvitor.sttmobile.data.Service;

public final class ServiceExpandableAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private List groups;
	private ExpandableListView listView;
	/**
	 * One slot per group: 0 means collapsed and 1 means expanded. The expand and collapse
	 * listeners write it, and getGroupView reads it.
	 */
	int[] expandedState;
	ServiceCheckedListener listener;
	/**
	 * Services to show as checked. If null or empty, every box is shown unchecked.
	 */
	private ArrayList selected;

	public final Object getChild(int groupPosition, int childPosition) {
		return getService(groupPosition, childPosition);
	}

	public ServiceExpandableAdapter(Context context, ExpandableListView listView, List groups, ServiceCheckedListener listener, ArrayList selected) {
		this.context = context;
		this.groups = groups;
		this.listView = listView;
		// Sized once from the group count, so the group list must not grow after construction, or
		// the listeners and getGroupView would index past the end.
		this.expandedState = new int[groups.size()];
		this.listener = listener;
		this.selected = selected;

		// The list view holds one listener of each of these three kinds, so this replaces any that
		// were already set.
		this.registerListeners();
	}

	private void registerListeners() {
		this.listView.setOnGroupExpandListener(new GroupExpandListener(this));
		this.listView.setOnGroupCollapseListener(new GroupCollapseListener(this));
		this.listView.setOnChildClickListener(new ChildClickListener(this));
	}

	public final Service getService(int groupPosition, int childPosition) {
		return (Service)((NamedList) groups.get(groupPosition)).entries.get(childPosition);
	}

	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		final Service service = this.getService(groupPosition, childPosition);

		View view = convertView;
		ChildViewHolder viewHolder;
		if (view == null)
		{
			view = LayoutInflater.from(this.context).inflate(R.layout.servicelistitem, null);

			ChildViewHolder holder = new ChildViewHolder(this);
			holder.nameView = (TextView)view.findViewById(R.id.servicelistitem_name);
			holder.checkBox = (CheckBox)view.findViewById(R.id.servicelistitem_checkbox);
			holder.typeView = (TextView)view.findViewById(R.id.servicelistitem_type);

			view.setTag(holder);

			viewHolder = holder;
		}
		else
		{
			viewHolder = (ChildViewHolder)view.getTag();
		}
		// A new listener is attached on every bind, so a recycled row reports the service it now
		// shows and not the one it was inflated for.
		viewHolder.checkBox.setOnClickListener(new ServiceCheckListener(this, service));

		// The type label is shown only for services whose serviceType flag is true. It is reset
		// either way because views are recycled.
		if (((Service)((NamedList) groups.get(groupPosition)).entries.get(childPosition)).serviceType)
		{
			viewHolder.typeView.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.typeView.setVisibility(View.GONE);
		}
		viewHolder.nameView.setText(((Service)((NamedList) groups.get(groupPosition)).entries.get(childPosition)).name);
		// Membership uses indexOf, which relies on the services' equals method.
		if ((this.selected != null) && (this.selected.size() > 0)) {
			if (this.selected.indexOf(service) != -1) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		return view;
	}

	public final int getChildrenCount(int groupPosition) {
		return ((NamedList) groups.get(groupPosition)).entries.size();
	}

	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public final int getGroupCount() {
		return groups.size();
	}

	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View view = convertView;
		GroupViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.servicelistgroup, null);

			holder = new GroupViewHolder(this);
			holder.iconView = (ImageView)view.findViewById(R.id.servicelistgroup_icon);
			holder.labelView = (TextView)view.findViewById(R.id.servicelistgroup_label);

			view.setTag(holder);
		} else {
			holder = (GroupViewHolder)view.getTag();
		}
		// Only the value 0 counts as collapsed; any other value shows the expanded icon.
		if (this.expandedState[groupPosition] == 0) {
			holder.iconView.setImageResource(R.drawable.indicator_collapsed);
		} else {
			holder.iconView.setImageResource(R.drawable.indicator_expanded);
		}
		holder.labelView.setText(((NamedList) groups.get(groupPosition)).name);
		return view;
	}

	public final boolean hasStableIds() {
		return true;
	}

	/**
	 * Children must be selectable, or the list view does not pass child clicks to
	 * ChildClickListener.
	 */
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
