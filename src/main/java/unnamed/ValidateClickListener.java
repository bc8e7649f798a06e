package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class ValidateClickListener implements View.OnClickListener {

   private ServerSettingsFragment owner;


   ValidateClickListener(ServerSettingsFragment fragment) {
      this.owner = fragment;
   }

   /**
    * The check only runs while the network is connected. Otherwise a non-cancelable alert is
    * shown, and only its button closes it.
    */
   public final void onClick(View view) {
      if(this.owner.appState.isNetworkConnected()) {
         (new ServerValidationTask(this.owner)).execute(new Void[]{null});
      } else {
         AlertDialog dialog = (new AlertDialog.Builder(this.owner.getActivity())).create();
         dialog.setCancelable(false);
         dialog.setMessage(this.owner.getActivity().getText(2131165205));
         dialog.setButton(-1, this.owner.getActivity().getString(2131165291), new DismissDialogListener(this));
         dialog.show();
      }

   }
}
