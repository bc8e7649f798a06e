/*
 * UI-thread runnable that puts the task's controller into record state 4.
 */
package unnamed;

final class ShowRecordingState
    implements Runnable
{

    public final void run()
    {
        task.owner.showState(4);
    }

    private RecordingTask task;

    ShowRecordingState(RecordingTask recordingtask)
    {
        task = recordingtask;
    }
}
