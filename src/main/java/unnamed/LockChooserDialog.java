/*
 * Dialog that lists LockUserInfo entries, reports the one the user taps to a
 * LockUserSelectListener, then closes. The list, adapter, confirm button and title are wired in
 * onCreate, so these fields stay null until the dialog is first created. The confirm button only
 * dismisses and reports nothing. Callers choose the reaction through the listener, as
 * HomeLockListener and HomeLockRefreshListener do.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockChooserDialog extends Dialog implements AdapterView.OnItemClickListener {

	private LockChooserAdapter adapter;

	private Button confirmButton;

	private Context context;

	private LockUserSelectListener listener;

	private ListView listView;

	private TextView titleView;

	/**
	 * The same Vector object goes to the adapter, so the list shows the caller's entries.
	 */
	private Vector items;

	public LockChooserDialog(Context ctx, Vector items, LockUserSelectListener listener) {
		super(ctx, R.style.TransparentDialog);
		this.items = items;
		context = ctx;
		this.listener = listener;
	}

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.lock_info_chooser);
		adapter = new LockChooserAdapter(this, context, R.layout.lock_user_select_item, items);
		listView = (ListView) findViewById(R.id.id_lock_action_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		confirmButton = (Button) findViewById(R.id.id_lock_dialog_confirm);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new ChooserDismissListener(this));
		titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(getContext().getText(R.string.ConfirmLockAction));
	}

	/**
	 * Looks up the title view again and sets the same confirmation text that onCreate sets.
	 */
	private void updateTitle() {
		titleView = (TextView) findViewById(R.id.dialog_title);
		titleView.setText(getContext().getText(R.string.ConfirmLockAction));
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
		// The entry is read through the list view; the listener runs before dismiss, so it sees
		// the dialog still open.
		LockUserInfo lockUserInfo = (LockUserInfo) listView.getItemAtPosition(i);
		listener.onUserSelected(lockUserInfo);
		dismiss();
	}
}
