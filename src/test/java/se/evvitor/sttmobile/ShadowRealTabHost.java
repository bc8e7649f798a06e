package se.evvitor.sttmobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHost as on a phone: Robolectric's own shadow adds the tab indicators to the TabHost instead of
 * its TabWidget and only records the current tab, so every tab page stays shown. This shadow and
 * Spec replace it with no implementations of their own, so the platform's TabHost runs and a
 * control on another tab's page is not shown. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
