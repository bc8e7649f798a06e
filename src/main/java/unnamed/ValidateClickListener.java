/*
 * Starts ServerValidationTask when the session reports a network connection; otherwise it shows a
 * non-cancelable alert that only its OK button can close, through DismissDialogListener. A new
 * task is created for each click, since an AsyncTask can be executed only once.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import se.evvitor.sttmobile.R;

final class ValidateClickListener implements View.OnClickListener {

   private ServerSettingsFragment owner;


   ValidateClickListener(ServerSettingsFragment fragment) {
      this.owner = fragment;
   }

   public final void onClick(View view) {
      if(this.owner.appState.isNetworkConnected()) {
         (new ServerValidationTask(this.owner)).execute(new Void[]{null});
      } else {
         AlertDialog dialog = (new AlertDialog.Builder(this.owner.getActivity())).create();
         dialog.setCancelable(false);
         dialog.setMessage(this.owner.getActivity().getText(R.string.no_network_connection));
         dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.owner.getActivity().getString(R.string.button_label_OK), new DismissDialogListener(this));
         dialog.show();
      }

   }
}
