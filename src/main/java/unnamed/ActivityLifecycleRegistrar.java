/*
 * Registers activity lifecycle callbacks on the application object through a shared registry, and
 * later unregisters the forwarders recorded in that registry. The constructor creates the registry
 * only on API level 14 and above, so on older platforms registerCallbacks returns false and
 * unregisterCallbacks does nothing. registerCallbacks wraps the target in a forwarder, hands the
 * forwarder to the application and adds it to the registry's callback set; unregisterCallbacks
 * walks that set. A block of static configuration values follows the methods.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.Set;

public class ActivityLifecycleRegistrar {
    private Application application;
    public ActivityCallbackRegistry registry;

    /**
     * The application context is resolved here, so the held Application outlives any activity
     * passed in; the cast throws if the application context is not an Application.
     */
    public ActivityLifecycleRegistrar(Context context) {
        this.application = (Application) context.getApplicationContext();
        // Below API 14 the registry stays null, and both methods below then skip their work.
        if (Build.VERSION.SDK_INT >= 14) {
            this.registry = new ActivityCallbackRegistry(this.application);
        }
    }

    /**
     * Returns false without registering when there is no registry or its application is null, and
     * true otherwise; each call adds a new forwarder, so registering the same target twice adds
     * two.
     */
    public final boolean registerCallbacks(CallbackTarget callbackTarget) {
        if (this.registry == null) {
            return false;
        }
        ActivityCallbackRegistry activityCallbackRegistry = this.registry;
        if (activityCallbackRegistry.application == null) {
            return false;
        }
        ActivityLifecycleForwarder forwarder = new ActivityLifecycleForwarder(activityCallbackRegistry, callbackTarget);
        activityCallbackRegistry.application.registerActivityLifecycleCallbacks(forwarder);
        // Recording the forwarder in the set is what lets unregisterCallbacks find and remove it
        // later.
        activityCallbackRegistry.callbacks.add(forwarder);
        return true;
    }

    public final void unregisterCallbacks() {
        if (this.registry != null) {
            ActivityCallbackRegistry activityCallbackRegistry = this.registry;
            for (Application.ActivityLifecycleCallbacks activityLifecycleCallbacks
                    : (Set<Application.ActivityLifecycleCallbacks>) activityCallbackRegistry.callbacks) {
                activityCallbackRegistry.application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        }
    }

    /**
     * Leaves both fields null, so registerCallbacks returns false and unregisterCallbacks does
     * nothing on an instance built this way.
     */
    public ActivityLifecycleRegistrar() {
    }

    private static String emptyString = "";
    private static String buildType = "release";
    private static String sdkIdentifier = "io.fabric.sdk.android";
    private static String kitName = "fabric";
    private static String kitPackage = "io.fabric.sdk.android";
    private static String buildNumber = "79";
    private static String commitHash = "470fa2b4ae81cd56ecbcda9735803434cec591fa";
    private static String sdkVersion = "1.3.6";
    private static int schemaVersion = 1;
    private static boolean enabled;
}
