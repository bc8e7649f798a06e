/*
 * Runs on the UI thread to close the owning callback's progress dialog, ignoring any exception the
 * dismiss throws.
 */
package unnamed;

final class SearchFailedRunnable implements Runnable
{
  private VisitSearchCallback owner;
  
  SearchFailedRunnable(VisitSearchCallback owner)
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
