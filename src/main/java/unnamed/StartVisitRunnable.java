package unnamed;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class StartVisitRunnable implements Runnable
{
	private CommonVisitActivity activity;

	public StartVisitRunnable(CommonVisitActivity activity) {
		this.activity = activity;
	}

	/**
	 * Logs before storing, so the log line appears even when storing throws. Exceptions are
	 * logged.
	 */
	public final void run()
	{
		try {
			MessageLog.log("Start visit " + CommonVisitActivity.getCurrentVisit(this.activity).status);
			VisitStorage visitStorage = new VisitStorage(this.activity);
			visitStorage.storeVisit(CommonVisitActivity.getCurrentVisit(this.activity));
		}
		catch (Exception e)
		{
			MessageLog.log("Start visit could not be stored: " + e);
		}
	}
}
