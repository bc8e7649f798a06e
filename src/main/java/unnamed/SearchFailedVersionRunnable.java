/*
 * Runs on the UI thread to close the version callback's progress dialog, ignoring any exception
 * the dismiss throws.
 */
package unnamed;

final class SearchFailedVersionRunnable implements Runnable
{
  private SearchCallbackVersion owner;
  
  SearchFailedVersionRunnable(SearchCallbackVersion owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.owner.progressDialog.dismiss();
    }
    catch (Exception e) {}
  }
}
