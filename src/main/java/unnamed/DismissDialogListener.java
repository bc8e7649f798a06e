/*
 * Closes the dialog whose button was pressed; the constructor argument is not stored.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

   private ValidateClickListener owner;


   DismissDialogListener(ValidateClickListener listener) {}

   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
