/*
 * Single-tab screen that lists the visit's cancelled exceptions plus a final abort-visit entry;
 * taps go to ExceptionItemClickListener. It requires a logged-in session, otherwise onResume sends
 * the user to LoginActivity and finishes. NFC foreground dispatch is on only while the screen is
 * resumed and logged in. Back returns RESULT_CANCELED. onCreateDialog builds a reason-entry dialog
 * and a plain message dialog.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.TesListItem;

import unnamed.ExceptionItemClickListener;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.NoOpDialogListener;
import unnamed.ActionExceptionReasonSaveListener;
import unnamed.ShowDialogListener;
import unnamed.TabStyle;
import unnamed.ActionExceptionListAdapter;

public class ActionExceptionActivity extends SttMobileTabActivity {


	private static final int DIALOG_REASON = 1;
	private static final int DIALOG_MESSAGE = 2;

	private NfcForegroundHelper tracker;

	@Override
	public void onPause() {
		super.onPause();
		MessageLog.log("ActionExceptionActivity Notvisible");
		// Pairs with the enable call in onResume, so dispatch stops whenever this screen leaves
		// the foreground.
		tracker.disableForegroundDispatch();
	}

	@Override
	public void onResume() {
		super.onResume();
		MessageLog.log("ActionExceptionActivity Visible");
		if (!getApp().isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			tracker.enableForegroundDispatch();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before anything else because onResume and onPause call it without a null check.
		tracker = new NfcForegroundHelper(this, 0);

		setContentView(R.layout.main2);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(getText(R.string.actionexception).toString())
				.setIndicator(getText(R.string.actionexception)).setContent(R.id.VisitList));

		Vector<TesListItem> visitActions = new Vector<TesListItem>();
		// The clone is taken so that adding the abort entry below does not grow the controller's
		// own vector. The items themselves are still shared.
		visitActions = (Vector<TesListItem>) getApp().visitController.getCancelledExceptions().clone();

		// Id and text are both the localized abort label. It is appended after the exceptions, so
		// it is always the last row.
		TesListItem item = new TesListItem();
		item.itemId = getString(R.string.abortvisit);
		item.itemText = getString(R.string.abortvisit);
		visitActions.add(item);

		ListView lstEntries = (ListView) findViewById(R.id.VisitList);

		ActionExceptionListAdapter entryAdapter = new ActionExceptionListAdapter(this, R.layout.teslistsubmenu, visitActions);

		lstEntries.setAdapter(entryAdapter);

		tabHost.setCurrentTab(0);

		lstEntries.setOnItemClickListener(new ExceptionItemClickListener(this));

		// Runs after the tab is added, so the tab widget already has the indicator to scale.
		TabStyle.scaleTabHeights(getTabWidget());
	}

	@Override
	public void onBackPressed() {
		Intent vintent = new Intent(this, VisitActivity.class);
		// The intent carries no extras, so the caller can only act on the result code.
		setResult(RESULT_CANCELED, vintent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_REASON:
			final View view = LayoutInflater.from(this).inflate(R.layout.text_entry, null);


			// Save is the negative button and receives the inflated text_entry view. Back is the
			// positive button and uses a listener that takes only the activity.
			alert = new AlertDialog.Builder(this).setTitle(getText(R.string.showreason)).setView(view)
					.setNegativeButton(R.string.save, new ActionExceptionReasonSaveListener(this, view))
					.setPositiveButton(R.string.back, new NoOpDialogListener(this)).create();

			break;
		case DIALOG_MESSAGE:
			builder.setMessage(getText(R.string.showreason)).setCancelable(true)
					.setPositiveButton(getText(R.string.back), new ShowDialogListener(this));
			alert = builder.create();

			break;
		}
		// Any id other than the two constants returns null, which gives no dialog.
		return alert;
	}

}
