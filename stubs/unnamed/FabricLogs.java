package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the entry point of the Fabric SDK (no package registry serves it); not the real
 * library. It starts the given crash reporting kits, which send nothing, and hands out the SDK's
 * logger.
 */
public final class FabricLogs {

    private static final Logger logger = new AndroidLogger();

    private FabricLogs() {
    }

    public static void start(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            logger.info("Fabric", "Started " + kit.getClass().getName() + " for "
                    + context.getPackageName() + "; it sends nothing");
        }
    }

    public static Logger getLogger() {
        return logger;
    }
}
