/*
 * Builds list rows for LockOperationAndBleActivity from a Vector of LockUserInfo entries. It uses
 * LockItemViewHolder so that recycled rows skip the findViewById lookups. The text depends on the
 * kind of lock: CareLock Med shows description and consumer name, legacy devices show the consumer
 * address, and others show the consumer name. The icon depends on the activity's current operation
 * and on whether the lock is a legacy device.
 */
package unnamed;

import se.evvitor.sttmobile.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class BleLockOperationAdapter extends ArrayAdapter {
	private LockOperationAndBleActivity activity;
	/**
	 * The same Vector is given to super, so items.get(position) matches the positions ArrayAdapter
	 * counts.
	 */
	private Vector items;


	public BleLockOperationAdapter(LockOperationAndBleActivity activity, Context context, int i, Vector vector) {
		super(context, R.layout.icon_list_item, vector);
		this.activity = activity;
		items = vector;
	}


	@Override
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		android.view.View v = convertView;

		LockUserInfo lockInfo = (LockUserInfo) items.get(position);

		LockItemViewHolder viewHolder = null;
		// Only new rows are inflated and get a holder stored as their tag; a recycled row gives
		// back its holder through getTag.
		if (v == null) {
			v = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.icon_list_item, null);

			viewHolder = new LockItemViewHolder(this);
			viewHolder.titleView = (TextView) v.findViewById(R.id.label);
			viewHolder.iconView = (ImageView) v.findViewById(R.id.icon);
			viewHolder.subtitleView = (TextView) v.findViewById(R.id.subtitle);
			viewHolder.detailView = (TextView) v.findViewById(R.id.detail);

			v.setTag(viewHolder);
		} else {
			viewHolder = (LockItemViewHolder) v.getTag();
		}

		// Each branch sets subtitle and detail visibility itself, because a recycled row may still
		// show the state of another lock.
		if (lockInfo != null && viewHolder.titleView != null) {
			if (lockInfo.lockInfo.deviceType == 8) { // CareLock Med
				// With a description, the description becomes the title and the consumer name
				// moves to the subtitle; without one, the name is the title and the subtitle is
				// hidden.
				if (!TextUtils.isEmpty(lockInfo.lockInfo.description)) {
					viewHolder.subtitleView.setText(lockInfo.consumer.getName());
					viewHolder.subtitleView.setVisibility(android.view.View.VISIBLE);
					viewHolder.titleView.setText(lockInfo.lockInfo.description);
				} else {
					viewHolder.subtitleView.setVisibility(android.view.View.GONE);
					viewHolder.titleView.setText(lockInfo.consumer.getName());
				}

				viewHolder.detailView.setVisibility(android.view.View.VISIBLE);
			} else if (Dm80ConnectionListener.isLegacyDevice(lockInfo.lockInfo)) {
				viewHolder.titleView.setText(lockInfo.consumer.address);
				viewHolder.detailView.setVisibility(android.view.View.GONE);
				viewHolder.subtitleView.setVisibility(android.view.View.GONE);
			} else {
				viewHolder.detailView.setVisibility(android.view.View.GONE);
				viewHolder.subtitleView.setVisibility(android.view.View.GONE);
				viewHolder.titleView.setText(lockInfo.consumer.getName());
			}

			// Lock operations show the lock icon for every entry; other operations show the phone
			// icon for legacy devices and the wrench for the rest.
			if (activity.operation == 10) {
				viewHolder.iconView.setImageResource(R.drawable.ic_lock_large);
			} else {
				if (Dm80ConnectionListener.isLegacyDevice(lockInfo.lockInfo)) {
					viewHolder.iconView.setImageResource(R.drawable.ic_phone_big);
				} else {
					viewHolder.iconView.setImageResource(R.drawable.ic_wrench_large);
				}
			}
		}

		return v;
	}

}
