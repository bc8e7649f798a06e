package se.evvitor.sttmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.PageControlTouchListener;

/**
 * Page indicator: one dot per page, the current one highlighted. A touch on the first half asks
 * the listener for the previous page, on the second half for the next one.
 */
public class PageControl extends LinearLayout {

   /**
    * Told when the user touches the indicator.
    */
   public interface OnPageControlClickListener {
      void onNext();

      void onPrevious();
   }

   private static final int DOT_SIZE = 12;

   private int currentPage = 0;
   private int pageCount = 0;
   private OnPageControlClickListener listener;

   public PageControl(Context context) {
      super(context);
      init();
   }

   public PageControl(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   private void init() {
      setGravity(Gravity.CENTER);
      setOnTouchListener(new PageControlTouchListener(this));
   }

   public static OnPageControlClickListener getListener(PageControl control) {
      return control.listener;
   }

   public static int getCurrentPage(PageControl control) {
      return control.currentPage;
   }

   public static int getPageCount(PageControl control) {
      return control.pageCount;
   }

   public void setOnPageControlClickListener(OnPageControlClickListener listener) {
      this.listener = listener;
   }

   public void setPageCount(int count) {
      pageCount = count;
      removeAllViews();
      for (int i = 0; i < count; i++) {
         View dot = new View(getContext());
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DOT_SIZE, DOT_SIZE);
         params.setMargins(DOT_SIZE / 2, DOT_SIZE / 2, DOT_SIZE / 2, DOT_SIZE / 2);
         addView(dot, params);
      }
      setCurrentPage(Math.min(currentPage, Math.max(count - 1, 0)));
   }

   public void setCurrentPage(int page) {
      currentPage = page;
      for (int i = 0; i < getChildCount(); i++) {
         getChildAt(i).setBackgroundColor(i == page ? Color.WHITE : Color.GRAY);
      }
   }
}
