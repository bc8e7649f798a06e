/*
 * Lists messages through a MessageAdapter and opens the tapped one in TesMessageActivity by
 * placing it in shared app state. When started with the reload extra, it asks the visit controller
 * for new messages behind a progress dialog. The resumed flag and the adapter are exposed through
 * static accessors.
 */
package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.TesMessage;

import unnamed.ActivityHeaderHelper;
import unnamed.MessageAdapter;
import unnamed.ProgressCallback;

public class TesMessageListActivity extends SttMobileActivity implements
		AdapterView.OnItemClickListener {

	public static boolean isResumed(TesMessageListActivity tesMessageListActivity) {
		return tesMessageListActivity.resumed;
	}
	public static MessageAdapter getAdapter(TesMessageListActivity tesMessageListActivity) {
		return tesMessageListActivity.adapter;
	}

	private ListView messageList;
	private MessageAdapter adapter;
	private boolean resumed = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHeaderHelper.setupScreen(R.layout.tes_messages, this, getApp());

		messageList = (ListView) findViewById(R.id.msg_list);
		messageList.setEmptyView(findViewById(R.id.empty_message));
		/* Create new messages adapter */
		adapter = new MessageAdapter(this, getApp().visitController);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(this);

		Intent i = getIntent();
		if (i != null) {
			// Reloading happens only when the intent sets the reload extra to true; the
			// ProgressCallback is handed the dialog along with this activity.
			if (i.getBooleanExtra("reload", false)) {
				ProgressDialog dialog = ProgressDialog.show(this, "",
						getString(R.string.progress_message_loading), true);
				getApp().visitController.requestNewMessages(new ProgressCallback(
						this, dialog));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// TesMessageActivity reads this field in its onCreate, so it must be set before that
		// activity is started.
		getApp().tesMessage = (TesMessage) adapter.getItemAtPosition(position);
		startActivity(new Intent(this, TesMessageActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The list is refreshed on every resume, so changes made while another screen was in
		// front, such as a read flag, show on return.
		adapter.refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getApp().visitController.refreshData();
		// Leaving the screen asks the controller to refresh its data and clears the flag that
		// isResumed reports.
		resumed = false;
	}

	/* Method for reloading messages */
	@SuppressWarnings("unused")
	private void reloadMessages() {
		ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.progress_message_loading), true);
		getApp().visitController.requestNewMessages(new ProgressCallback(this, dialog));
	}

}
