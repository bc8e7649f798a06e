/*
 * Shows dialog 5 on the download task's activity; the failed download posts it to the UI thread.
 */
package unnamed;

final class ErrorDialogRunnable
        implements Runnable
{

    private ApkDownloadTask task;

    public final void run()
    {
        task.activity.showDialog(5);
    }

    ErrorDialogRunnable(ApkDownloadTask task)
    {
        super();
        this.task = task;
    }
}
