/*
 * Shows a list of LockUserInfo entries in a dialog and hands the tapped entry to a ReadyListener
 * before closing. The caller's Vector is shared by reference with the adapter, so entries appended
 * through addConsumer appear in the open list. Each row gets a label and icon picked from the
 * entry's device type and description, and the title depends on the isSettings flag. Cancel only
 * dismisses, without calling the listener.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
	ServiceConsumerAdapter adapter;
	ListView mListView;
	/**
	 * Same Vector object the caller passed in; the adapter reads it directly, so reassigning this
	 * field after onCreate would not change what the list shows.
	 */
	Vector<LockUserInfo> mConsumers;
	Context mContext;
	private Button mCancelButton;
	private ReadyListener readyListener;
	private boolean mIsSettings = false;
	TextView activityName;

	public ListDialog(Context context, Vector<LockUserInfo> consumers, ReadyListener listner, boolean isSettings) {
		super(context, R.style.CustomDialog);
		mConsumers = consumers;
		mContext = context;
		readyListener = listner;
		mIsSettings = isSettings;
	}

	/**
	 * Depends on the adapter built in onCreate, so it may only be called once the dialog has been
	 * created; it appends to the shared Vector and asks the list to redraw.
	 */
	public void addConsumer(LockUserInfo userInfo)
	{
		mConsumers.add(userInfo);
		adapter.notifyDataSetChanged();		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		adapter = new ServiceConsumerAdapter(mContext, R.layout.simple_list_item, mConsumers);
		mListView = ((ListView) findViewById(R.id.dialoglist));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListDialog.this.dismiss();

			}
		});

		intView();
	}

	private void intView() {
		activityName = (TextView) findViewById(R.id.activity_title_text);
		if (mIsSettings) {
			activityName.setText(getContext().getText(R.string.choose_operation));
		} else {
			activityName.setText(getContext().getText(R.string.choose_lock));
		}
	}

	/**
	 * getItemAtPosition goes through the adapter's getItem, so the listener receives the element
	 * stored in the shared Vector at that row, and the dialog closes right after the callback
	 * returns.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LockUserInfo consumer = (LockUserInfo) mListView.getItemAtPosition(position);
		readyListener.ready(consumer);
		dismiss();
	}

	public class ViewHolder {
		public TextView namn;
		public ImageView type;
	}

	private class ServiceConsumerAdapter extends ArrayAdapter<LockUserInfo> {

		private Vector<LockUserInfo> items;

		/**
		 * The layout id handed to the superclass is not used for rows, because getView always
		 * inflates findlockitem itself.
		 */
		public ServiceConsumerAdapter(Context context, int textViewResourceId, Vector<LockUserInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public LockUserInfo getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById only runs when
			// a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.findlockitem, null);

				holder.namn = (TextView) convertView.findViewById(R.id.findlocktext);
				holder.type = (ImageView) convertView.findViewById(R.id.findlockicon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LockUserInfo o = items.get(position);
			if (o != null) {
				if (holder.namn != null) {
					// Label and icon are chosen in this order: device type 2 shows the consumer
					// address with the gate icon; an empty or null description shows the consumer
					// name with the open lock icon; a description equal to the localized
					// install_new_lock or add_rfid_tag text gets its own icon; any other
					// description is shown with the open lock icon. For example, a type 1 entry
					// with a null description falls to getName().
					if (o.lockInfo.deviceType == 2)// Gate
					{
						holder.namn.setText(o.consumer.address);
						holder.type.setImageResource(R.drawable.open_gate_first_36);
					} else {
						if (TextUtils.isEmpty(o.lockInfo.description)) {
							// Get servicase info of not set by Mobile
							holder.namn.setText(o.consumer.getName());
							holder.type.setImageResource(R.drawable.open_lock_first_36);
						} else {
							if (o.lockInfo.description.equals(getContext().getString(R.string.install_new_lock))) {
								holder.namn.setText(o.lockInfo.description);
								holder.type.setImageResource(R.drawable.close_lock_first_36);
							} else if (o.lockInfo.description.equals(getContext().getString(R.string.add_rfid_tag))) {
								holder.namn.setText(o.lockInfo.description);
								holder.type.setImageResource(R.drawable.rfid_tag);
							} else {
								holder.namn.setText(o.lockInfo.description);
								holder.type.setImageResource(R.drawable.open_lock_first_36);
							}
						}
					}
				}
			}
			return convertView;
		}

	}

	public interface ReadyListener {
		public void ready(LockUserInfo consumer);
	}

}
