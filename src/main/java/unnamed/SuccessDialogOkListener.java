/*
 * OK button listener that ShowUpgradeSuccessTask attaches to the upgrade done dialog; a click adds
 * no work beyond the dialog's own closing.
 */
package unnamed;

import android.content.DialogInterface;

final class SuccessDialogOkListener implements DialogInterface.OnClickListener
{
    private ShowUpgradeSuccessTask owner;

    SuccessDialogOkListener( ShowUpgradeSuccessTask reference )
    {
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
