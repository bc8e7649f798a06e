/*
 * OK-button listener for the failure dialog; its empty onClick leaves closing to AlertDialog's
 * default button handling.
 */
package unnamed;

import android.content.DialogInterface;

final class ResultClickListener implements DialogInterface.OnClickListener {

    private ShowResultRunnable owner;

    ResultClickListener(ShowResultRunnable showResultRunnable) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
