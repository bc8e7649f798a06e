/*
 * When an animation ends, posts a VisitFlipAnimation for the stored position to the content
 * layout's message queue, so it runs later on the UI thread instead of inside the end callback.
 * The start and repeat callbacks do nothing.
 */
package unnamed;

import android.view.animation.Animation;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class PostAnimationListener implements Animation.AnimationListener {

    private final int position;

    private VisitActivity activity;

    public PostAnimationListener(VisitActivity activity, int position, byte unused) {
        this(activity, position);
    }

    private PostAnimationListener(VisitActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void onAnimationEnd(Animation animation) {

        // Post the view below the current view and request a
        // new focus.
        VisitActivity.getContentLayout(activity).post(
                new VisitFlipAnimation(activity, position));
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
