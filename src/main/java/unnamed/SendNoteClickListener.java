/*
 * Handles the send-note button. When the note input holds text and a visit exists, the text goes
 * to SendNoteRunnable on a new thread, the input is cleared, the keyboard hidden and dialog 13
 * shown. Empty input or no visit makes the click do nothing, and any exception is swallowed.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * The click listener used for the send note button.
 * 
 */
public final class SendNoteClickListener implements View.OnClickListener {

    final VisitActivity activity;

    private SendNoteClickListener(VisitActivity activity) {
        this.activity = activity;
    }

    public SendNoteClickListener(VisitActivity activity, byte unused) {
        this(activity);
    }

    public void onClick(View arg0) {
        try {
            // Get the edit text field loaded in the view from its
            // resources.
            EditText et = (EditText) activity.findViewById(R.id.notelist_note_input);

            // Retrieve the string value of the note.
            String message = et.getText().toString();
            if (!TextUtils.isEmpty(message) && VisitActivity.getVisit(activity) != null) {
                // message was read before setText clears the field, so the worker gets the typed
                // text; dialog 13 appears without waiting for the send.
                new Thread(new SendNoteRunnable(this, message)).start();
                et.setText("");
                InputMethodManager mgr = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(et.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                activity.showDialog(13);
            }
        } catch (Exception e) {
        }
    }
}
