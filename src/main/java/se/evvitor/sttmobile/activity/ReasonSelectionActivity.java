package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import java.util.Vector;

import se.evvitor.sttmobile.R;

import unnamed.ReasonListAdapter;
import unnamed.ReasonSelectionCancelListener;
import unnamed.ReasonSelectionItemClickListener;

/**
 * Lists the alarm reasons (TES list ALARM_REASON) for signing an alarm. A tap returns RESULT_OK
 * with an Intent whose action is the reason id and whose extra "reasonString" is its text.
 */
public class ReasonSelectionActivity extends SttMobileActivity {

	private static final int DIALOG_NO_REASONS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reason_selection);
		setTitle(R.string.showreason);

		Vector reasons = getApp().serverConnection.getReasonList();
		ListView list = (ListView) findViewById(R.id.reason_list);
		list.setAdapter(new ReasonListAdapter(this, this, R.layout.user, reasons));
		list.setOnItemClickListener(new ReasonSelectionItemClickListener(this));

		// Without reasons nothing can be chosen; the dialog closes the screen without a result.
		if (reasons.size() == 0) {
			showDialog(DIALOG_NO_REASONS);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_NO_REASONS) {
			dialog = new AlertDialog.Builder(this).setMessage(getText(R.string.no_info)).setCancelable(false)
					.setPositiveButton(getText(R.string.text_ok), new ReasonSelectionCancelListener(this)).create();
		}
		return dialog;
	}
}
