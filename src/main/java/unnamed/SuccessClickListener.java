/*
 * OK-button listener for the success dialog; its empty onClick leaves closing to AlertDialog's
 * default button handling.
 */
package unnamed;

import android.content.DialogInterface;

final class SuccessClickListener implements DialogInterface.OnClickListener {

    private ShowSuccessRunnable owner;

    SuccessClickListener(ShowSuccessRunnable showSuccessRunnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
