/*
 * Shows a fixed-title dialog listing LockUserInfo entries as plain text rows and passes the tapped
 * entry to a LockReadyListener before closing. The adapter wraps the caller's Vector, and each
 * row's text comes from the entry's device type, description or consumer name. Cancel closes the
 * dialog without a callback.
 */
package se.evvitor.sttmobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;

public class LockListDialog extends Dialog implements AdapterView.OnItemClickListener {
	ServiceConsumerAdapter adapter;
	ListView mListView;
	Vector<LockUserInfo> mLockInfoArray;
	Context mContext;
	private Button mCancelButton;
	private LockReadyListener readyListener;
	TextView activityName;

	public LockListDialog(Context context, Vector<LockUserInfo> consumers, LockReadyListener listner) {
		super(context, R.style.CustomDialog);
		mLockInfoArray = consumers;
		mContext = context;
		readyListener = listner;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		adapter = new ServiceConsumerAdapter(mContext, R.layout.simple_list_item, mLockInfoArray);
		mListView = ((ListView) findViewById(R.id.dialoglist));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LockListDialog.this.dismiss();

			}
		});

		intView();
	}

	private void intView() {
		activityName = (TextView) findViewById(R.id.activity_title_text);
		activityName.setText(getContext().getText(R.string.tab_lock_admin_settings));
	}

	/**
	 * The listener is called before dismiss, so it runs while the dialog is still showing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LockUserInfo lockInfo = (LockUserInfo) mListView.getItemAtPosition(position);
		readyListener.ready(lockInfo);
		dismiss();
	}

	public class ServiceConsumerAdapter extends ArrayAdapter<LockUserInfo> {

		private Vector<LockUserInfo> items;

		public ServiceConsumerAdapter(Context context, int textViewResourceId, Vector<LockUserInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflated simple_list_item view is cast straight to TextView, so that layout's
			// root must be a TextView; a recycled view is reused as it is.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.simple_list_item, null);
			}
			LockUserInfo o = items.get(position);
			if (o != null) {
				TextView tt = (TextView) v;
				if (tt != null) {
					// Gate entries (type 2) and entries without a description get a one-based row
					// number appended, so a gate in the first row shows its address followed by "
					// (1)". Entries with a description show it unchanged.
					if (o.lockInfo.deviceType == 2)// Gate
					{
						tt.setText(o.consumer.address + " (" + (position + 1) + ")");
					} else {
						if (!TextUtils.isEmpty(o.lockInfo.description))
							tt.setText(o.lockInfo.description);
						else
							tt.setText(o.consumer.getName() + " (" + (position + 1) + ")");
					}
				}
				// Each row carries its LockUserInfo as the view tag, so the entry can be read back
				// from the row view.
				tt.setTag(o);
			}
			return v;
		}

	}

	/**
	 * Package-private, so only code in this package can name this type and supply a listener.
	 */
	interface LockReadyListener {
		public void ready(LockUserInfo consumer);
	}

}
