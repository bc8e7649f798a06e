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

/**
 * Two-level list of services grouped in NamedList entries. Checkboxes mirror the selected list,
 * and the expand state is kept per group.
 */
public final class ServiceExpandableAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private List groups;
	private ExpandableListView listView;
	int[] expandedState;
	ServiceCheckedListener listener;
	private ArrayList selected;

	public final Object getChild(int paramInt1, int paramInt2) {
		return getService(paramInt1, paramInt2);
	}

	public ServiceExpandableAdapter(Context argContext, ExpandableListView argListView, List argGroups, ServiceCheckedListener argListener, ArrayList argSelected) {
		this.context = argContext;
		this.groups = argGroups;
		this.listView = argListView;
		// One flag per group: 0 means collapsed, 1 means expanded. The size is fixed here, so the
		// group list must not grow later.
		this.expandedState = new int[groups.size()];
		this.listener = argListener;
		this.selected = argSelected;

		// Installs its own expand, collapse and child-click listeners, replacing any set earlier
		// on this list view.
		this.registerListeners();
	}

	private void registerListeners() {
		this.listView.setOnGroupExpandListener(new GroupExpandListener(this));
		this.listView.setOnGroupCollapseListener(new GroupCollapseListener(this));
		this.listView.setOnChildClickListener(new ChildClickListener(this));
	}

	public final Service getService(int paramInt1, int paramInt2) {
		// Groups must be NamedList and their entries Service. Both positions must be in range.
		return (Service)((NamedList) groups.get(paramInt1)).entries.get(paramInt2);
	}

	public final long getChildId(int paramInt1, int paramInt2) {
		return paramInt2;
	}

	public final View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
	{
		// Fetched once, so the checkbox listener created below captures this row's service.
		final Service service = this.getService(paramInt1, paramInt2);

		View localView = paramView;
		Object localObject;
		if (localView == null)
		{
			// The holder caches the three child views on the row tag, so recycled rows skip
			// findViewById.
			localView = LayoutInflater.from(this.context).inflate(R.layout.servicelistitem, null);

			ChildViewHolder holder = new ChildViewHolder(this);
			holder.nameView = (TextView)localView.findViewById(R.id.servicelistitem_name);
			holder.checkBox = (CheckBox)localView.findViewById(R.id.servicelistitem_checkbox);
			holder.typeView = (TextView)localView.findViewById(R.id.servicelistitem_type);

			localView.setTag(holder);

			localObject = holder;
		}
		else
		{
			// Recycled rows reuse their holder. The checkbox listener is replaced on every bind so
			// it points at the current service.
			localObject = (ChildViewHolder)localView.getTag();
		}
		((ChildViewHolder)localObject).checkBox.setOnClickListener(new ServiceCheckListener(this, service));

		// A true serviceType shows the type label. Otherwise it is GONE, with 0 meaning VISIBLE
		// and 8 meaning GONE.
		if (((Service)((NamedList) groups.get(paramInt1)).entries.get(paramInt2)).serviceType)
		{
			((ChildViewHolder)localObject).typeView.setVisibility(View.VISIBLE);
		}
		else
		{
			((ChildViewHolder)localObject).typeView.setVisibility(View.GONE);
		}
		((ChildViewHolder)localObject).nameView.setText(((Service)((NamedList) groups.get(paramInt1)).entries.get(paramInt2)).name);
		// The checkbox is set on every bind because views are recycled. Membership uses indexOf,
		// so Service equality applies.
		if ((this.selected != null) && (this.selected.size() > 0)) {
			if (this.selected.indexOf(service) != -1) {
				((ChildViewHolder)localObject).checkBox.setChecked(true);
			} else {
				((ChildViewHolder)localObject).checkBox.setChecked(false);
			}
		} else {
			((ChildViewHolder)localObject).checkBox.setChecked(false);
		}
		return localView;
	}

	public final int getChildrenCount(int paramInt) {
		return ((NamedList) groups.get(paramInt)).entries.size();
	}

	public final Object getGroup(int paramInt) {
		return groups.get(paramInt);
	}

	public final int getGroupCount() {
		return groups.size();
	}

	/**
	 * A group's id is its position.
	 */
	public final long getGroupId(int paramInt) {
		return paramInt;
	}

	public final View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
	{
		View localView = paramView;
		GroupViewHolder localObject;
		if (localView == null) {
			localView = LayoutInflater.from(this.context).inflate(R.layout.servicelistgroup, null);

			localObject = new GroupViewHolder(this);
			localObject.iconView = (ImageView)localView.findViewById(R.id.servicelistgroup_icon);
			localObject.labelView = (TextView)localView.findViewById(R.id.servicelistgroup_label);

			localView.setTag(localObject);
		} else {
			localObject = (GroupViewHolder)localView.getTag();
		}
		// Reads the flag kept by the expand and collapse listeners.
		if (this.expandedState[paramInt] == 0) {
			((GroupViewHolder)localObject).iconView.setImageResource(R.drawable.indicator_collapsed);
		} else {
			((GroupViewHolder)localObject).iconView.setImageResource(R.drawable.indicator_expanded);
		}
		((GroupViewHolder)localObject).labelView.setText(((NamedList) groups.get(paramInt)).name);
		return localView;
	}

	public final boolean hasStableIds() {
		return true;
	}

	public final boolean isChildSelectable(int paramInt1, int paramInt2) {
		return true;
	}
}
