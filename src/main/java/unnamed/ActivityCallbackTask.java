/*
 * Runnable that, when run, passes its stored activity and session manager to
 * ActivityHeaderHelper.updateAlarmIcon, just as ActivityCallbackRunner does.
 */
package unnamed;

import android.app.Activity;

final class ActivityCallbackTask implements Runnable {

    private Activity activity;
    private SessionManager callback;

    ActivityCallbackTask(Activity activity, SessionManager callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ActivityHeaderHelper.updateAlarmIcon(activity, callback);
    }

}
