/*
 * OK-button listener for the upgrade result dialog; its click handler does nothing and the owner
 * is not stored.
 */
package unnamed;

import android.content.DialogInterface;

final class ResultDialogOkListener
  implements DialogInterface.OnClickListener
{
  private ShowResultDialogRunnable owner;
  
  ResultDialogOkListener(ShowResultDialogRunnable owner) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
