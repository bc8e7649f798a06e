/*
 * Handles taps on the service button. With the start text showing, mode 1 starts the visit at
 * once, and mode 2 starts it only after two taps counted on the activity. Any other text sets the
 * current visit's presence verification to "None", if there is a current visit, flags the app for
 * refresh, and ends the visit. Modes other than 1 and 2 ignore start taps.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.Button;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class ServiceButtonClickListener implements View.OnClickListener
{
	private CommonVisitActivity activity;
	private int mode;

	public ServiceButtonClickListener(CommonVisitActivity activity, int mode)
	{
		this.activity = activity;
		this.mode = mode;
	}

	public final void onClick(View view) {
		Button button = (Button)view;
		if( button.getText().equals(activity.getText(R.string.start_service)) ) {
			if(mode == 1)	{
				activity.startVisit(activity.getApp().settings.isActionMode());
			} else if (mode == 2) {
				CommonVisitActivity.incrementCounter(activity);
				// The counter goes back to 0, so every start needs two fresh taps. For example,
				// the first tap gives 1, and the second gives 2, which resets the counter and
				// starts the visit.
				if( CommonVisitActivity.getCounter(activity) == 2 ) {
					boolean action = activity.getApp().settings.isActionMode();
					CommonVisitActivity.resetCounter(activity, 0);
					activity.startVisit(action);
				}
			}
		} else {
			if (CommonVisitActivity.getCurrentVisit(activity) != null)
			{
				CommonVisitActivity.getCurrentVisit(activity).presenceVerificationMethod = "None";
				activity.getApp().needsRefresh = true;
			}
			activity.endVisit(false);
		}
	}
}
