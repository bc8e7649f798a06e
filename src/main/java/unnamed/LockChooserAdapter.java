/*
 * Supplies the rows of the lock chooser list; the inflated row itself is used as a TextView. The
 * label is chosen in order. Legacy devices show the consumer address with the 1-based position,
 * for example the third row reads "address (3)". Locks with a description show it, and CareLock
 * Med locks show that name. All others show the consumer name with the position.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockChooserAdapter extends ArrayAdapter {

	private LockChooserDialog dialog;

	private Vector items;

	public LockChooserAdapter(LockChooserDialog dialog, Context context, int i, Vector list) {
		super(context, R.layout.lock_user_select_item, list);
		items = list;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		View inflatedView;
		// Recycled rows are reused as they are; only new rows are inflated.
		if (view == null)
			inflatedView = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.lock_user_select_item, null);
		else
			inflatedView = view;
		LockUserInfo info = (LockUserInfo) items.get(i);
		if (info != null) {
			// The cast needs the root of lock_user_select_item to be a TextView.
			TextView textView = (TextView) inflatedView;
			if (textView != null)
				if (Dm80ConnectionListener.isLegacyDevice(info.lockInfo))
					textView.setText((new StringBuilder(String.valueOf(info.consumer.address))).append(" (").append(i + 1).append(")").toString());
				else if (!TextUtils.isEmpty(info.lockInfo.description))
					textView.setText(info.lockInfo.description);
				else if (info.lockInfo.deviceType == 8) {
					textView.setText("CareLock Med");
				} else
					textView.setText((new StringBuilder(String.valueOf(info.consumer.getName()))).append(" (").append(i + 1).append(")").toString());
			// The LockUserInfo entry is kept as the row's tag.
			textView.setTag(info);
		}
		return inflatedView;
	}
}
