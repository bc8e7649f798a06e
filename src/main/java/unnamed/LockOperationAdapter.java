/*
 * Builds list rows for LockOperationActivity from a Vector of LockUserInfo entries. Each row shows
 * the consumer address for legacy devices and the consumer name otherwise. Its icon is picked by
 * the activity's operation and the kind of device. There is no view holder: widgets are looked up
 * on every getView call.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockOperationActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockOperationAdapter extends ArrayAdapter {

	private LockOperationActivity activity;

	/**
	 * These fields only hold the widgets of the row bound most recently; each getView call sets
	 * them again.
	 */
	private TextView titleView;

	private ImageView iconView;

	private Vector items;

	public LockOperationAdapter(LockOperationActivity lockOperationActivity, Context context, int i, Vector vector) {
		super(context, R.layout.icon_list_item, vector);
		activity = lockOperationActivity;
		items = vector;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.icon_list_item, null);
		}
		// look up the row's own widgets, also for recycled views
		titleView = (TextView) view.findViewById(R.id.label);
		iconView = (ImageView) view.findViewById(R.id.icon);
		LockUserInfo lockInfo = (LockUserInfo) items.get(i);
		// If the label view is missing, the row is left as it is, icon included.
		if (lockInfo != null && titleView != null) {
			if (Dm80ConnectionListener.isLegacyDevice(lockInfo.lockInfo)) {
				titleView.setText(lockInfo.consumer.address);
			} else {
				titleView.setText(lockInfo.consumer.getName());
			}
			if (activity.operation == 10)  // Lock
			{
				iconView.setImageResource(R.drawable.ic_lock_large);
			} else if (Dm80ConnectionListener.isLegacyDevice(lockInfo.lockInfo)) {
				iconView.setImageResource(R.drawable.ic_phone_big);
			} else {
				iconView.setImageResource(R.drawable.ic_wrench_large);
			}
		}
		return view;
	}
}
