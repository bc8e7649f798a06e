package unnamed;

import se.evvitor.sttmobile.R;

import android.content.DialogInterface;
import android.widget.TabHost;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class AutoStartOffTabSwitchListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public AutoStartOffTabSwitchListener(CommonVisitActivity argActivity) {
		this.activity = argActivity;
	}

	/**
	 * Turns off auto start, then selects the tab whose tag equals the localized statistics title.
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		CommonVisitActivity.getCurrentVisit(this.activity).autoStart = false;

		TabHost localTabHost = this.activity.getTabHost();
		Object localObject = this.activity.getText(R.string.tab_title_statistics);

		localTabHost.setCurrentTabByTag(localObject.toString());
	}
}
