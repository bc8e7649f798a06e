/*
 * Replaces the firmware-upgrade wait dialog with the callback's result dialog, filling in the info
 * title, the progress-error message and an OK button. Any exception raised along the way is
 * swallowed.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowResultDialogRunnable
  implements Runnable
{
  private LockHomeFirmwareUpgradeCallback callback;
  
  ShowResultDialogRunnable(LockHomeFirmwareUpgradeCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.callback.waitDialog.dismiss();
      this.callback.resultDialog.setTitle(this.callback.activity.getText(R.string.info_title));
      this.callback.resultDialog.setMessage(this.callback.activity.getText(R.string.info_progress_error));
      this.callback.resultDialog.setButton(this.callback.activity.getText(R.string.button_label_OK), new ResultDialogOkListener(this));
      this.callback.resultDialog.show();
    }
    catch (Exception e) {}
  }
}
