package unnamed;

/**
 * Runnable som visar dialogen för misslyckad nedladdning
 */
final class ShowDialogRunnable implements Runnable
{
    private UpdateDownloadTask task;
    
    ShowDialogRunnable(UpdateDownloadTask task)
    {
        this.task = task;
    }
    
    public final void run()
    {
        this.task.activity.showDialog(5);
    }
}
