/*
 * Turns touch gestures on a SwipeView into page changes, giving a child touch listener the first
 * claim on each event. On down, the start point is stored in the SwipeView; each move updates
 * dragOffset and lastDirection. On up, a target page is chosen from the scroll position and the
 * drag, and the view scrolls there. The SwipeView's lock flag and this class's swipeLocked field
 * together decide whether the child listener or the swipe logic handles later events.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import se.evvitor.sttmobile.ui.SwipeView;

public final class SwipeTouchListener implements View.OnTouchListener {

   /**
    * Start X minus current X, so a leftward drag gives a positive value; reset to 0 on up.
    */
   private int dragOffset;
   /**
    * Holds 1 while the offset grows or stays within 4 pixels of its last value, and -1 otherwise.
    */
   private int lastDirection;
   private boolean swipeLocked;
   /**
    * True outside a gesture: it is set on construction and after up, and cleared on down.
    */
   private boolean dragStarted;
   private SwipeView swipeView;


   private SwipeTouchListener(SwipeView view) {
      this.swipeView = view;
      this.swipeLocked = false;
      this.dragStarted = true;
   }

   public SwipeTouchListener(SwipeView view, byte unused) {
      this(view);
   }

   public final boolean onTouch(View view, MotionEvent event) {
      boolean handled = false;
      // The child listener is asked first when it exists and either the view is not swipe-locked
      // or this listener has taken the lock; if the child consumes an up event, the page is still
      // snapped.
      if((SwipeView.getChildTouchListener(this.swipeView) != null && !SwipeView.isSwipeLocked(this.swipeView) || SwipeView.getChildTouchListener(this.swipeView) != null && this.swipeLocked) && SwipeView.getChildTouchListener(this.swipeView).onTouch(view, event)) {
         if(event.getAction() == MotionEvent.ACTION_UP) {
            this.onActionUp();
         }

         handled = true;
      } else if(this.swipeLocked) {
         this.swipeLocked = false;
      } else {
         switch(event.getAction()) {
         case 0:
            handled = this.onActionDown(event);
            break;
         case 1:
            handled = this.onActionUp();
            break;
         case 2:
            handled = this.onActionMove(event);
            break;
         }
      }

      return handled;
   }

   private boolean onActionDown(MotionEvent event) {
      SwipeView.setTouchX(this.swipeView, (int)event.getX());
      SwipeView.setTouchY(this.swipeView, (int)event.getY());
      this.dragStarted = false;
      return false;
   }

   private boolean onActionMove(MotionEvent event) {
      int touchX = SwipeView.getTouchX(this.swipeView);
      int direction;
      // A change of direction needs a movement of more than 4 pixels
      if(touchX - (int)event.getX() < 0) {
         if(this.dragOffset + 4 <= touchX - (int)event.getX()) {
            direction = 1;
         } else {
            direction = -1;
         }
      } else if(this.dragOffset - 4 <= touchX - (int)event.getX()) {
         direction = 1;
      } else {
         direction = -1;
      }

      // On a change of direction within a gesture, the start point moves to the current X, so the
      // offset restarts from 0 in the new direction.
      if(direction != this.lastDirection && !this.dragStarted) {
         SwipeView.setTouchX(this.swipeView, (int)event.getX());
         this.dragOffset = SwipeView.getTouchX(this.swipeView) - (int)event.getX();
      } else {
         this.dragOffset = touchX - (int)event.getX();
      }

      this.lastDirection = direction;
      boolean handled;
      if(SwipeView.isSwipeLocked(this.swipeView)) {
         this.swipeLocked = true;
         // A copy of this event with action 0, placed at the stored start point, is sent to the
         // SwipeView, and the drag flag is cleared.
         this.swipeView.dispatchTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), 0, (float)SwipeView.getTouchX(this.swipeView), (float)SwipeView.getTouchY(this.swipeView), event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags()));
         SwipeView.setDragActive(this.swipeView, false);
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   private boolean onActionUp() {
      float scrollX = (float)this.swipeView.getScrollX();
      // Integer division gives a whole number of pages; for example, a container of 900 with a
      // page width of 300 gives 3 pages.
      float pageCount = (float)(SwipeView.getContainer(this.swipeView).getMeasuredWidth() / SwipeView.getPageWidth(this.swipeView));
      float scrolledPages = scrollX / (float)SwipeView.getPageWidth(this.swipeView);
      float targetX;
      if(this.lastDirection == 1) {
         if(this.dragOffset > SwipeView.getSwipeThreshold()) {
            if((float)SwipeView.getCurrentPage(this.swipeView) < pageCount - 1.0F) {
               // Example: with page width 300 and scrollX 420, scrolledPages is 1.4; a drag past
               // the threshold moves to page (int)2.4 = 2, at target 600, unless the view is
               // already on the last page.
               targetX = (float)((int)(scrolledPages + 1.0F) * SwipeView.getPageWidth(this.swipeView));
            } else {
               targetX = (float)(SwipeView.getCurrentPage(this.swipeView) * SwipeView.getPageWidth(this.swipeView));
            }
         } else if((float)Math.round(scrolledPages) == pageCount - 1.0F) {
            targetX = (float)((int)(scrolledPages + 1.0F) * SwipeView.getPageWidth(this.swipeView));
         } else {
            targetX = (float)(SwipeView.getCurrentPage(this.swipeView) * SwipeView.getPageWidth(this.swipeView));
         }
      } else if(this.dragOffset < -SwipeView.getSwipeThreshold()) {
         // A backward drag past the threshold uses the floor: (int)1.4 = 1 gives page 1, at target
         // 300.
         targetX = (float)((int)scrolledPages * SwipeView.getPageWidth(this.swipeView));
      } else if((float)Math.round(scrolledPages) == 0.0F) {
         targetX = (float)((int)scrolledPages * SwipeView.getPageWidth(this.swipeView));
      } else {
         targetX = (float)(SwipeView.getCurrentPage(this.swipeView) * SwipeView.getPageWidth(this.swipeView));
      }

      // The target X is turned back into a page index before scrolling.
      this.swipeView.scrollToPage((int)targetX / SwipeView.getPageWidth(this.swipeView));
      this.dragStarted = true;
      this.dragOffset = 0;
      SwipeView.setDragging(this.swipeView, false);
      SwipeView.setSwipeLocked(this.swipeView, false);
      return true;
   }
}
