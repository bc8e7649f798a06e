/*
 * Handles a long press on the visit button. If the button shows the start-service text, it starts
 * the visit in the action mode from the app settings and consumes the press. Any other label
 * returns false, so the press is not consumed.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.Button;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class ActionModeLongClickListener implements View.OnLongClickListener
{
	private CommonVisitActivity activity;

	public ActionModeLongClickListener(CommonVisitActivity activity) {
		this.activity = activity;
	}

	public final boolean onLongClick(View view) {
		boolean result;

		// Compares the button text with the localized string, so the start branch follows what the
		// button shows and not any stored visit state.
		if( ((Button)view).getText().equals(activity.getText(R.string.start_service)) ) {
			activity.startVisit(activity.getApp().settings.isActionMode());
			result = true;
		} else {
			result = false;
		}

		return result;
	}
}
