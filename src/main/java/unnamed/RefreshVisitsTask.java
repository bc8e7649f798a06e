package unnamed;

final class RefreshVisitsTask implements Runnable {
	private TagSearchTask owner;

	RefreshVisitsTask(final TagSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Redraws with the consumer list already held; nothing is reloaded here.
		this.owner.activity.updateConsumers(this.owner.activity.consumers);
	}

}
