package se.evvitor.sttmobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.SwipeTouchListener;

/**
 * Horizontal pager: its pages stand side by side in one row (the container), each as wide as the
 * view. SwipeTouchListener follows a drag and snaps to a page on release.
 */
public class SwipeView extends HorizontalScrollView {

   /** A drag shorter than this (pixels) snaps back to the current page. */
   private static final int SWIPE_THRESHOLD = 60;

   private LinearLayout container;
   private int currentPage = 0;
   private int touchX;
   private int touchY;
   private boolean dragActive;
   private boolean dragging;
   private boolean swipeLocked;
   private View.OnTouchListener childTouchListener;

   public SwipeView(Context context) {
      super(context);
      init(context);
   }

   public SwipeView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
   }

   private void init(Context context) {
      setHorizontalScrollBarEnabled(false);
      container = new LinearLayout(context);
      container.setOrientation(LinearLayout.HORIZONTAL);
      addView(container);
      setOnTouchListener(new SwipeTouchListener(this, (byte) 0));
   }

   /** Scrolls to the page, kept within the pages there are. */
   public void scrollToPage(int page) {
      currentPage = Math.max(0, Math.min(page, container.getChildCount() - 1));
      smoothScrollTo(currentPage * getPageWidth(this), 0);
   }

   public static View.OnTouchListener getChildTouchListener(SwipeView view) {
      return view.childTouchListener;
   }

   public static boolean isSwipeLocked(SwipeView view) {
      return view.swipeLocked;
   }

   public static void setSwipeLocked(SwipeView view, boolean locked) {
      view.swipeLocked = locked;
   }

   public static int getTouchX(SwipeView view) {
      return view.touchX;
   }

   public static void setTouchX(SwipeView view, int x) {
      view.touchX = x;
   }

   public static int getTouchY(SwipeView view) {
      return view.touchY;
   }

   public static void setTouchY(SwipeView view, int y) {
      view.touchY = y;
   }

   public static void setDragActive(SwipeView view, boolean active) {
      view.dragActive = active;
   }

   public static void setDragging(SwipeView view, boolean dragging) {
      view.dragging = dragging;
   }

   public static LinearLayout getContainer(SwipeView view) {
      return view.container;
   }

   public static int getPageWidth(SwipeView view) {
      return view.getWidth();
   }

   public static int getSwipeThreshold() {
      return SWIPE_THRESHOLD;
   }

   public static int getCurrentPage(SwipeView view) {
      return view.currentPage;
   }
}
