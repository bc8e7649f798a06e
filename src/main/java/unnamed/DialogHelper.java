/*
 * Static dialog holder whose dismiss method does nothing and whose showing check returns false.
 */
package unnamed;

import android.app.AlertDialog;

public final class DialogHelper {
    private static AlertDialog dialog;

    private static void dismissDialog() {
    }

    private static boolean isDialogShowing() {
        return false;
    }

}
