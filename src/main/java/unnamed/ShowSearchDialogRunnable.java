/*
 * Posted by SearchResultClickListener to show the search activity's dialog 0 on the UI thread
 * after a lock is selected.
 */
package unnamed;

final class ShowSearchDialogRunnable implements Runnable {

	private SearchResultClickListener listener;

	ShowSearchDialogRunnable(SearchResultClickListener searchResultClickListener) {
		listener = searchResultClickListener;
	}

	@Override
	public final void run() {
		listener.activity.showDialog(0);
	}
}
