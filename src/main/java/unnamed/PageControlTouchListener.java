/*
 * Turns a tap on a page indicator into a previous-page or next-page request. The release point is
 * compared with the control's midpoint along its orientation: the first half goes back and the
 * second half goes forward.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import se.evvitor.sttmobile.ui.PageControl;

public final class PageControlTouchListener implements View.OnTouchListener {
	private PageControl control;
	
	public PageControlTouchListener(PageControl control) {
		this.control = control;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// With no listener set, every event returns true. With a listener, only ACTION_UP returns
		// false and all other actions return true.
		if(PageControl.getListener(this.control) != null) {
		  switch(event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Touch on the first half goes back, on the second half goes forward
				if(this.control.getOrientation() == LinearLayout.HORIZONTAL) {
					if(event.getX() < this.control.getWidth() / 2) {
						// Page bounds are checked here: there is no previous from page 0, and no
						// next from the last page; with 5 pages, next stops at index 4.
						if(PageControl.getCurrentPage(this.control) > 0)
							PageControl.getListener(this.control).onPrevious();
					} else
						if(PageControl.getCurrentPage(this.control)
								< PageControl.getPageCount(this.control) - 1)
							PageControl.getListener(this.control).onNext();
				} else
					if(event.getY() < this.control.getHeight() / 2) {
						if(PageControl.getCurrentPage(this.control) > 0)
							PageControl.getListener(this.control).onPrevious();
					} else
						if(PageControl.getCurrentPage(this.control)
								< PageControl.getPageCount(this.control) - 1)
							PageControl.getListener(this.control).onNext();
			return false;	
		  }
		} 	
		return true;
	}
}
