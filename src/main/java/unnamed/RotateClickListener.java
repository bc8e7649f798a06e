package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Click listener that rotates the content layout to the given position.
 */
public final class RotateClickListener implements View.OnClickListener {

    private float startAngle;
    private float endAngle;

    private int position;

    private VisitActivity activity;

    public RotateClickListener(VisitActivity activity, int position, float startAngle,
            float endAngle) {
        this.activity = activity;
        this.position = position;
        this.startAngle = 0;
        this.endAngle = 90;
    }

    /**
     * The rotation always runs from 0 to 90 degrees for the stored position.
     */
    public void onClick(View v) {

        // Animate the view
        VisitActivity.applyRotation(activity, position, startAngle, endAngle);
    }
}
