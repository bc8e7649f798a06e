/*
 * Confirms the exception note dialog. It returns the note text and the selected exception id to
 * the visit screen as an OK result, then dismisses the dialog and closes the exception screen.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.activity.VisitExceptionActivity;

public final class ExceptionNoteDialogListener implements DialogInterface.OnClickListener {
	private VisitExceptionActivity activity;
	private View view;

	public ExceptionNoteDialogListener(VisitExceptionActivity visitexceptionactivity, View view) {
		this.activity = visitexceptionactivity;
		this.view = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String s = ((EditText)view.findViewById(R.id.one_line_textbox_edittext)).getText().toString();
		Intent intent = new Intent(activity, VisitActivity.class);
		// An empty note is left out, so the receiver sees no noteInfo extra.
		if(!TextUtils.isEmpty(s)) intent.putExtra("noteInfo", s);
		intent.putExtra("VisitExceptionGuid", VisitExceptionActivity.getSelectedValue(activity));
		// The result must be set before finish for the calling screen to receive it.
		activity.setResult(Activity.RESULT_OK, intent);
		dialog.dismiss();
		activity.finish();
	}
}
