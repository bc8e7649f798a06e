/*
 * Stand-in for CommonUtils (io.fabric.sdk.android.services.common) of the Fabric SDK, which no
 * package registry serves. It is not the real library: it holds only the member the app calls,
 * under the name the app calls it by (unnamed.AppIcon).
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;

public class CommonUtils {

    /** Returns the resource id of the application's icon (0 when it has none). */
    public static int j(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }
}
