package unnamed;

import android.content.DialogInterface;

/**
 * OK button listener that ShowUpgradeErrorTask attaches to the upgrade error dialog; a click adds
 * no work beyond the dialog's own closing.
 */
final class ErrorDialogOkListener implements DialogInterface.OnClickListener
{
    private ShowUpgradeErrorTask owner;

    ErrorDialogOkListener( ShowUpgradeErrorTask reference )
    {
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
