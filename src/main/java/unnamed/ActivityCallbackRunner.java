/*
 * Runnable that, when run, passes its stored activity and session manager to
 * ActivityHeaderHelper.updateAlarmIcon.
 */
package unnamed;

import android.app.Activity;

final class ActivityCallbackRunner implements Runnable {

    private Activity activity;
    private SessionManager callback;

    ActivityCallbackRunner(Activity activity, SessionManager callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ActivityHeaderHelper.updateAlarmIcon(activity, callback);
    }

}
