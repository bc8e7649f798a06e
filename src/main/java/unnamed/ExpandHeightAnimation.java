/*
 * Animates the height of the panel's content view from a start value to an end value by writing a
 * new layout height on every frame; returning true from willChangeBounds tells the animation
 * system that the view's layout bounds change.
 */
package unnamed;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import se.evvitor.sttmobile.ui.ExpandablePanel;

public final class ExpandHeightAnimation extends Animation {
        private final int startHeight;
        private final int heightDelta; // distance to expand
        private ExpandablePanel panel;

        public ExpandHeightAnimation(ExpandablePanel panel, int start, int end) 
        {
            this.panel = panel;
            startHeight = start;
            heightDelta = end - start;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams p = ExpandablePanel.getContent(panel).getLayoutParams();
            // Linear interpolation: with start 100 and end 300 the delta is 200, so at
            // interpolatedTime 0.5 the height is 100 + 200*0.5 = 200; a negative delta shrinks the
            // view.
            p.height = (int) (startHeight + heightDelta * interpolatedTime);
            ExpandablePanel.getContent(panel).setLayoutParams(p);
        }

        @Override
        public final boolean willChangeBounds() {
            return true;
        }
    }
