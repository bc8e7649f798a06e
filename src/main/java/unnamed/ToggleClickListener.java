/*
 * Toggles an expandable panel on click. It animates the content height over 500 ms between the
 * collapsed height and the full content height, in the direction opposite to the current state.
 * The expanded flag flips as soon as the animation starts, not when it ends.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import se.evvitor.sttmobile.ui.ExpandablePanel;

public final class ToggleClickListener implements View.OnClickListener {
	
	private ExpandablePanel panel;

	private ToggleClickListener(ExpandablePanel panel) {
		this.panel = panel;
	}

	public ToggleClickListener(ExpandablePanel panel, byte unused) {
		this(panel);
	}

	@Override
	public final void onClick(View view) {
		Animation animation;
		
		if (ExpandablePanel.isExpanded(this.panel)) {
			animation = new ExpandHeightAnimation(this.panel, ExpandablePanel.getContentHeight(this.panel), ExpandablePanel.getCollapsedHeight(this.panel));
		} else {
			animation = new ExpandHeightAnimation(this.panel, ExpandablePanel.getCollapsedHeight(this.panel), ExpandablePanel.getContentHeight(this.panel));
		}
		
		animation.setDuration(500L);
		ExpandablePanel.getContent(this.panel).startAnimation(animation);
		ExpandablePanel.setExpanded(this.panel, !ExpandablePanel.isExpanded(this.panel));
	}
}
