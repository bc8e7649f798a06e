package unnamed;

/**
 * Asks a swipe view for a one-page move.
 */
public interface SwipeCallbacks {

   void onNextPage();

   void onPreviousPage();
}
