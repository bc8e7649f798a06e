package unnamed;

final class RefreshVisitsTask implements Runnable {
	private TagSearchTask owner;

	RefreshVisitsTask(final TagSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Redraws with the result list already held; nothing is reloaded here.
		this.owner.activity.showResults(this.owner.activity.results);
	}

}
