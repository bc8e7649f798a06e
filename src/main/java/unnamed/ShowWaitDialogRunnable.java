/*
 * Shows the callback's wait dialog with the info title and the progress-okay message. The dialog
 * is non-cancelable, so Back can't dismiss it, and any exception while showing it is ignored.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowWaitDialogRunnable
  implements Runnable
{
  private LockHomeFirmwareUpgradeCallback callback;
  
  ShowWaitDialogRunnable(LockHomeFirmwareUpgradeCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.callback.waitDialog.setTitle(this.callback.activity.getText(R.string.info_title));
      this.callback.waitDialog.setMessage(this.callback.activity.getText(R.string.info_progress_okay));
      this.callback.waitDialog.setCancelable(false);
      this.callback.waitDialog.show();
    }
    catch (Exception e) {}
  }
}
