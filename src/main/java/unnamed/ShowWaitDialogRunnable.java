package unnamed;

/**
 * Shows the non-cancelable wait dialog after the transfer reaches full progress. Exceptions are
 * ignored.
 */
final class ShowWaitDialogRunnable
  implements Runnable
{
  private FirmwareUpgradeCallback2 callback;
  
  ShowWaitDialogRunnable(FirmwareUpgradeCallback2 paramFirmwareUpgradeCallback2)
  {
    this.callback = paramFirmwareUpgradeCallback2;
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.callback.waitDialog.setTitle(this.callback.activity.getText(2131165193));
      this.callback.waitDialog.setMessage(this.callback.activity.getText(2131165195));
      this.callback.waitDialog.setCancelable(false);
      this.callback.waitDialog.show();
    }
    catch (Exception localException) {}
  }
}
