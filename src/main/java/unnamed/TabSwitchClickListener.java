/*
 * Dialog button handler that clears autoStart on the current visit and switches the tab host to
 * the tab whose tag equals the text of the currentVisit string resource; it does not cancel the
 * dialog.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class TabSwitchClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public TabSwitchClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    VisitActivity.getVisit(this.activity).autoStart = false;
    this.activity.getTabHost().setCurrentTabByTag(this.activity.getText(R.string.currentVisit).toString());
  }
}
