package unnamed;

/**
 * Asks for a page of the wizard by its position.
 */
public interface PageChangeListener {
   void onPageChanged(int position);
}
