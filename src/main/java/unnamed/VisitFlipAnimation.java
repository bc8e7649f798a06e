package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Shows one layout, hides the other, and flips the content layout into view.
 */
public final class VisitFlipAnimation implements Runnable {
	private VisitActivity visitActivity;
	private final int mode;
	
	public VisitFlipAnimation(VisitActivity visitactivity, int modus) {
		this.visitActivity = visitactivity; 
		this.mode = modus; 
	}
	
	@Override
	public final void run() {
		// Rotation pivots on the content centre. For example, 480x800 gives a pivot of (240, 400).
		// The size is read when this runs, so it is 0 before layout.
		float f = (float)VisitActivity.getContentLayout(visitActivity).getWidth() / 2.0F;
		float f1 = (float)VisitActivity.getContentLayout(visitActivity).getHeight() / 2.0F;
		Object obj;
		// A mode of 0 or more shows the bottom layout and a negative mode shows the root. 8 is
		// GONE and 0 is VISIBLE.
		if(mode >= 0)
		{
			VisitActivity.getRootLayout(visitActivity).setVisibility(View.GONE);
			VisitActivity.getBottomLayout(visitActivity).setVisibility(View.VISIBLE);
			VisitActivity.getBottomLayout(visitActivity).requestFocus();
			// Both directions rotate from 90 to 0 degrees.
			obj = new Flip3DAnimation(90F, 0f, f, f1, 310F, false);
			((Flip3DAnimation) (obj)).reset();
		} else
		{
			VisitActivity.getBottomLayout(visitActivity).setVisibility(View.GONE);
			VisitActivity.getRootLayout(visitActivity).setVisibility(View.VISIBLE);
			VisitActivity.getRootLayout(visitActivity).requestFocus();
			obj = new Flip3DAnimation(90F, 0F, f, f1, 310F, false);
		}
		((Flip3DAnimation) (obj)).setDuration(300L);
		((Flip3DAnimation) (obj)).setFillAfter(true);
		((Flip3DAnimation) (obj)).setInterpolator(new DecelerateInterpolator());
		VisitActivity.getContentLayout(visitActivity).startAnimation(((Animation) (obj)));
	}
}
