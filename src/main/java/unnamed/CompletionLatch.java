/*
 * Counts down a fixed number of completions; the call that reaches zero marks the owning
 * AppInitializer completed and forwards onComplete to its callback. Each failure goes straight to
 * the owner's callback.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

final class CompletionLatch implements Callback {
    private AppInitializer owner;
    private int remaining;
    private CountDownLatch latch;

    CompletionLatch(AppInitializer owner, int i) {
        this.owner = owner;
        remaining = i;
        latch = new CountDownLatch(remaining);
    }

    @Override
    public final void onComplete() {
        latch.countDown();
        if (latch.getCount() == 0) {
            owner.completed.set(true);
            owner.callback.onComplete();
        }
    }

    @Override
    public final void onFailure(Exception e) {
        owner.callback.onFailure(e);
    }
}
