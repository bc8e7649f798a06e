/*
 * Moves the SwipeView one page forward or back from its current page when the callbacks fire; the
 * new index is passed to scrollToPage without being clamped here.
 */
package unnamed;

import se.evvitor.sttmobile.ui.SwipeView;

public final class SwipeViewPageListener implements SwipeCallbacks {

   private SwipeView swipeView;


   public SwipeViewPageListener(SwipeView view) {
      this.swipeView = view;
   }

   @Override
   public final void onNextPage() {
      int currentPage = SwipeView.getCurrentPage(this.swipeView);
      this.swipeView.scrollToPage(currentPage + 1);
   }

   @Override
   public final void onPreviousPage() {
      int currentPage = SwipeView.getCurrentPage(this.swipeView);
      this.swipeView.scrollToPage(currentPage - 1);
   }
}
