/*
 * Switches the visit screen between its root and bottom layouts and plays a 3D flip on the content
 * layout around its centre. Non-negative modes show the bottom layout and negative modes the root
 * layout. Both rotate from 90 to 0 degrees over 300 ms, slowing down toward the end, and keep the
 * final state.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitFlipAnimation implements Runnable {
	private VisitActivity visitActivity;
	private final int mode;
	
	public VisitFlipAnimation(VisitActivity visitActivity, int modus) {
		this.visitActivity = visitActivity; 
		this.mode = modus; 
	}
	
	@Override
	public final void run() {
		// The centre is half the content layout's size; e.g. 480 by 800 pixels gives 240, 400. It
		// must run after layout so that the size is known.
		float centerX = (float)VisitActivity.getContentLayout(visitActivity).getWidth() / 2.0F;
		float centerY = (float)VisitActivity.getContentLayout(visitActivity).getHeight() / 2.0F;
		Object animation;
		if(mode >= 0)
		{
			VisitActivity.getRootLayout(visitActivity).setVisibility(View.GONE);
			VisitActivity.getBottomLayout(visitActivity).setVisibility(View.VISIBLE);
			VisitActivity.getBottomLayout(visitActivity).requestFocus();
			animation = new Flip3DAnimation(90F, 0f, centerX, centerY, 310F, false);
			((Flip3DAnimation) (animation)).reset();
		} else
		{
			VisitActivity.getBottomLayout(visitActivity).setVisibility(View.GONE);
			VisitActivity.getRootLayout(visitActivity).setVisibility(View.VISIBLE);
			VisitActivity.getRootLayout(visitActivity).requestFocus();
			animation = new Flip3DAnimation(90F, 0F, centerX, centerY, 310F, false);
		}
		((Flip3DAnimation) (animation)).setDuration(300L);
		((Flip3DAnimation) (animation)).setFillAfter(true);
		((Flip3DAnimation) (animation)).setInterpolator(new DecelerateInterpolator());
		VisitActivity.getContentLayout(visitActivity).startAnimation(((Animation) (animation)));
	}
}
