/*
 * Builds one of several fixed dialogs, chosen by a numeric id. newInstance stores the id in the
 * fragment arguments under "dialogId", and onCreateDialog reads it back and switches on it. Most
 * ids give an OK alert with its own click listener class, ids 11 to 13 give progress dialogs, and
 * an id with no case gives null.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import se.evvitor.sttmobile.R;

public final class MessageDialogFragment extends DialogFragment {
    /**
     * These fields hold the same numbers as the case labels in onCreateDialog, which compares
     * against literals rather than against the fields.
     */
    private static int dialogIdTwo = 2;
    private static int dialogIdThree = 3;
    private static int dialogIdFour = 4;
    private static int dialogIdFive = 5;
    private static int dialogIdSix = 6;
    private static int dialogIdSeven = 7;
    private static int dialogIdEight = 8;
    private static int dialogIdNine = 9;
    private static int dialogIdTen = 10;
    private static int dialogIdEleven = 11;
    private static int dialogIdTwelve = 12;
    private static int dialogIdThirteen = 13;
    private static int dialogIdFourteen = 14;
    private static int dialogIdThirteenThirtySeven = 1337;

    public static MessageDialogFragment newInstance(int num) {
        MessageDialogFragment f = new MessageDialogFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments lets the fragment rebuild the same dialog when the
        // framework recreates it, because arguments are restored with the fragment.
        args.putInt("dialogId", num);
        f.setArguments(args);
        return f;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments is null unless the fragment was made through newInstance or given arguments
        // some other way, and in that case this line throws.
        int myId = getArguments().getInt("dialogId");
        switch (myId) {
            case 2:
                // The builder marks this alert not cancelable, as it does for ids 3, 4, 5, 7, 8,
                // 9, 10 and 1337; ids 6 and 14 keep the builder default.
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.code_loggedout).setCancelable(false).setPositiveButton(R.string.ok, new LoginDialogClickListener(this)).create();
            case 3:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.unspecified_server_error).setCancelable(false).setPositiveButton(R.string.ok, new ServerAndLockErrorOkListener(this)).create();
            case 4:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.code_unknown_status_code).setCancelable(false).setPositiveButton(R.string.ok, new UnknownStatusCodeOkListener(this)).create();
            case 5:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.code_logoutsuccessful).setCancelable(false).setPositiveButton(R.string.ok, new LogoutSuccessfulOkListener(this)).create();
            case 6:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.bluetooth_not_available).setPositiveButton(R.string.ok, new BluetoothNotAvailableOkListener(this)).create();
            case 7:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.code_bad_protocol_version).setCancelable(false).setPositiveButton(R.string.ok, new BadProtocolVersionOkListener(this)).create();
            case 8:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.code_bad_credentials).setCancelable(false).setPositiveButton(R.string.ok, new BadCredentialsOkListener(this)).create();
            case 9:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.code_no_permissions).setCancelable(false).setPositiveButton(R.string.ok, new NoPermissionsOkListener(this)).create();
            case 10:
                // Id 10 asks the user to confirm logging out. Its listener receives this fragment,
                // as every listener in this switch does.
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.do_you_want_to_logout).setCancelable(false).setPositiveButton(R.string.ok, new LoginLogoutClickListener(this)).create();
            // Id 11 can be cancelled but not by touching outside it, and cancelling runs
            // LoginCancelListener.
            case 11:
                ProgressDialog progress = new ProgressDialog(this.getActivity());
                progress.setMessage(this.getString(R.string.logging_out));
                progress.setCancelable(true);
                progress.setCanceledOnTouchOutside(false);
                progress.setOnCancelListener(new LoginCancelListener(this));
                return progress;
            case 12:
                ProgressDialog progress1 = new ProgressDialog(this.getActivity());
                // Id 12 shows only a title with no message, and a cancel goes to
                // LoginCancelPostListener instead.
                progress1.setTitle(R.string.please_wait);
                progress1.setCancelable(true);
                progress1.setOnCancelListener(new LoginCancelPostListener(this));
                return progress1;
            case 13:
                ProgressDialog progress2 = new ProgressDialog(this.getActivity());
                // Id 13 sets no cancel options or listener, so it keeps the ProgressDialog
                // defaults.
                progress2.setTitle(R.string.programming_locks);
                return progress2;
            case 14:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.c_unknown_add_lock_error).setPositiveButton(R.string.ok, new LockDialogDismissClickListener(this)).create();
            case 1337:
                return new AlertDialog.Builder(this.getActivity()).setMessage(R.string.feature_all_locks_offline).setCancelable(false).setPositiveButton(R.string.ok, new AllLocksOfflineOkListener(this)).create();
        }
        // Any other id ends here with null, including 0, which is what getInt returns when the key
        // is absent.
        return (Dialog) null;
    }
}
