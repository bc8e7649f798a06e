package unnamed;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class StartVisitRunnable implements Runnable
{
	private CommonVisitActivity activity;

	public StartVisitRunnable(CommonVisitActivity argActivity) {
		this.activity = argActivity;
	}

	/**
	 * Logs before storing, so the log line appears even when storing throws. Exceptions are
	 * logged.
	 */
	public final void run()
	{
		try {
			MessageLog.log("Start visit " + CommonVisitActivity.getCurrentVisit(this.activity).status);
			VisitStorage localVisitStorage = new VisitStorage(this.activity);
			localVisitStorage.storeVisit(CommonVisitActivity.getCurrentVisit(this.activity));
		}
		catch (Exception localException)
		{
			MessageLog.log("Start visit could not be stored: " + localException);
		}
	}
}
