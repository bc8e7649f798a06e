/*
 * Dialog button handler that switches off auto-start on the current visit and then moves the
 * activity's tab host to the patients tab.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.DialogInterface;
import android.widget.TabHost;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class AutoStartOffTabListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public AutoStartOffTabListener(CommonVisitActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		CommonVisitActivity.getCurrentVisit(this.activity).autoStart = false;

		TabHost tabHost = this.activity.getTabHost();
		CharSequence patientsTitle = this.activity.getText(R.string.tab_title_patients);

		// The tab is looked up by tag, so the patients tab must have been added with this
		// localized title string as its tag.
		tabHost.setCurrentTabByTag(patientsTitle.toString());
	}
}
