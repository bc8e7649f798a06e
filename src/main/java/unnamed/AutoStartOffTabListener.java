package unnamed;

import se.evvitor.sttmobile.R;

import android.content.DialogInterface;
import android.widget.TabHost;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class AutoStartOffTabListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public AutoStartOffTabListener(CommonVisitActivity argActivity)
	{
		this.activity = argActivity;
	}

	/**
	 * Turns off auto start, then selects the tab whose tag equals the localized patients title.
	 * Tab tags must match those titles.
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		CommonVisitActivity.getCurrentVisit(this.activity).autoStart = false;

		TabHost localTabHost = this.activity.getTabHost();
		Object localObject = this.activity.getText(R.string.tab_title_patients);

		localTabHost.setCurrentTabByTag(localObject.toString());
	}
}
