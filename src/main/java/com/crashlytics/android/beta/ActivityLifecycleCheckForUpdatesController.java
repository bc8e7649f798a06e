/*
 * Ties update checks to activity starts: the constructor registers a callback with the registrar,
 * and each started activity submits checkForUpdates to the executor whenever signalExternallyReady
 * returns true.
 */
package com.crashlytics.android.beta;

import android.annotation.TargetApi;
import android.app.Activity;

import java.util.concurrent.ExecutorService;

import unnamed.ActivityLifecycleRegistrar;
import unnamed.CallbackTarget;

@TargetApi(14)
class ActivityLifecycleCheckForUpdatesController extends AbstractCheckForUpdatesController {

    private final CallbackTarget callbacks = new CallbackTarget() {

        @Override
        public void onActivityStarted(Activity activity) {
            // Runs the update check in the background once the controller is ready
            if (signalExternallyReady()) {
                // checkForUpdates runs as a task on the supplied executor rather than directly
                // inside the start callback.
                executorService.submit(new Runnable() {
                    public void run() {
                        checkForUpdates();
                    }
                });
            }
        }
    };
    final ExecutorService executorService;

    public ActivityLifecycleCheckForUpdatesController(ActivityLifecycleRegistrar activityLifecycleRegistrar, ExecutorService executorService) {
        // Set before registering, so a start callback delivered during registration never finds
        // the executor null.
        this.executorService = executorService;
        activityLifecycleRegistrar.registerCallbacks(callbacks);
    }

    @Override
    public boolean isActivityLifecycleTriggered() {
        return true;
    }
}
