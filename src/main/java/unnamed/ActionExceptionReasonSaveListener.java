package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.ActionExceptionActivity;
import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Returns the typed note as the activity result.
 */
public final class ActionExceptionReasonSaveListener implements DialogInterface.OnClickListener {
    private ActionExceptionActivity activity;
    private View view;

    public ActionExceptionReasonSaveListener(ActionExceptionActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
        // view is the dialog's content view that holds the comment field.
        EditText noteTextEdit = (EditText) view.findViewById(R.id.aedt_commentvalue);
        String noteText = noteTextEdit.getText().toString();
        Intent intent = new Intent(activity, VisitActivity.class);
        // An empty note shows dialog 2, and the activity stays open with no result set.
        if (TextUtils.isEmpty(noteText)) {
            activity.showDialog(2);
        } else {
            intent.putExtra("noteInfo", noteText);
            activity.setResult(Activity.RESULT_OK, intent);
            // The dialog is dismissed before the activity finishes.
            d.dismiss();
            activity.finish();
        }
    }
}
