/*
 * Handles taps and long presses on a visit button. The button's label decides the action: the
 * reset label starts a visit and any other label ends it.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitButtonListener implements View.OnClickListener, View.OnLongClickListener {
	private VisitActivity visitActivity;
	private final int mode;
	
	public VisitButtonListener(VisitActivity visitactivity, int modus) {
		this.visitActivity = visitactivity; 
		this.mode = modus; 
	}
	
	@Override
	public final void onClick(View arg) {
		if(((Button)arg).getText().equals(visitActivity.getText(R.string.myvisits_menu_reset))) {
			// Mode 1 starts the visit on the first tap. Mode 2 counts taps and starts only on the
			// second, resetting the counter to 0.
			if(mode == 1) {
				boolean flag = visitActivity.getApp().settings.isActionMode();
				visitActivity.startVisit(flag);
			} else if(mode == 2) {
				VisitActivity.nextActionCount(visitActivity);
				if(VisitActivity.getActionCounter(visitActivity) == 2) {
					boolean flag = visitActivity.getApp().settings.isActionMode();
					VisitActivity.setActionCounter(visitActivity, 0);
					visitActivity.startVisit(flag);
				}
			}
		} else
		{
			if(VisitActivity.getVisit(visitActivity) != null) {
				// Before ending, an existing visit is marked with no presence verification and the
				// session is flagged as having an active visit.
				VisitActivity.getVisit(visitActivity).presenceVerificationMethod = "None";
				visitActivity.getApp().hasActiveVisit = true;
			}
			visitActivity.endVisit(false, false, false);
		}
	}
	
	@Override
	public final boolean onLongClick(View arg) {
		boolean flag;
		// A long press starts a visit in every mode and consumes the event only for the reset
		// label.
		if(((Button)arg).getText().equals(visitActivity.getText(R.string.myvisits_menu_reset))) {
			boolean flag2 = visitActivity.getApp().settings.isActionMode();
			visitActivity.startVisit(flag2);
			flag = true;
		}
		else
		{
			flag = false;
		}
		return flag;
	}
}
