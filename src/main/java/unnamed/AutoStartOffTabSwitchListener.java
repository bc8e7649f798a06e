/*
 * Dialog button handler that switches off auto-start on the current visit and then moves the
 * activity's tab host to the statistics tab.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.DialogInterface;
import android.widget.TabHost;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class AutoStartOffTabSwitchListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public AutoStartOffTabSwitchListener(CommonVisitActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		CommonVisitActivity.getCurrentVisit(this.activity).autoStart = false;

		TabHost tabHost = this.activity.getTabHost();
		CharSequence statisticsTitle = this.activity.getText(R.string.tab_title_statistics);

		// The tab is looked up by tag, so the statistics tab must have been added with this
		// localized title string as its tag.
		tabHost.setCurrentTabByTag(statisticsTitle.toString());
	}
}
