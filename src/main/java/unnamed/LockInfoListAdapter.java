/*
 * Shows LockInfo entries as rows of the lock_info_list_entry layout, whatever textViewResourceId
 * is passed. getView reuses a recycled row or inflates one, tags it with its LockInfo and fills
 * only the address, setting the name, serial number and battery fields to empty text.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;

public final class LockInfoListAdapter extends ArrayAdapter {

	private Vector lockInfos;

	public LockInfoListAdapter(final Context context, final int textViewResourceId, final Vector objects) {
		super(context, R.layout.lock_info_list_entry, objects);
		lockInfos = objects;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;
		// A recycled row still holds the previous entry's texts, which is why the other fields are
		// set to "" below rather than left alone.
		if (v == null) {
			final LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.lock_info_list_entry, null);
		}

		final LockInfo o = (LockInfo) lockInfos.get(position);
		// A null entry returns the row unchanged, so a recycled row keeps its old tag and texts.
		if (o != null) {
			v.setTag(o);
			final TextView txtLockName = (TextView) v.findViewById(R.id.txtLockName);
			final TextView txtLockSerialNumber = (TextView) v.findViewById(R.id.txtLockSerialNumber);
			final TextView txtLockAddress = (TextView) v.findViewById(R.id.txtLockAddress);
			final TextView txtLockBatteryStatus = (TextView) v.findViewById(R.id.txtLockBatteryStatus);

			if (txtLockName != null) {
				txtLockName.setText("");
			}
			if (txtLockSerialNumber != null) {
				txtLockSerialNumber.setText("");
			}
			if (txtLockAddress != null) {
				txtLockAddress.setText(o.address);
			}
			if (txtLockBatteryStatus != null) {
				txtLockBatteryStatus.setText("");
			}
		}
		return v;
	}
}
