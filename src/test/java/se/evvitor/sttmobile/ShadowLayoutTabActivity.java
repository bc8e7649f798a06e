package se.evvitor.sttmobile;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * TabActivity as on a phone: getTabHost is the TabHost of the screen's layout, set up when the
 * content was set. Robolectric's own shadow hands out a new TabHost outside the layout that was
 * never set up, so its clearAllTabs (VisitActivity.onDestroy) fails on the missing TabWidget.
 * Registered for every test in robolectric.properties.
 */
@Implements(TabActivity.class)
public class ShadowLayoutTabActivity extends ShadowTabActivity {
    @RealObject
    private TabActivity activity;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        return reflector(TabActivityReflector.class, activity).getTabHost();
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }
}
