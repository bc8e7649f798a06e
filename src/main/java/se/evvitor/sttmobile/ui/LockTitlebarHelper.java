package se.evvitor.sttmobile.ui;

import android.app.Activity;
import android.view.Window;
import android.widget.TextView;

import se.evvitor.sttmobile.R;

/**
 * Helper class for dealing with the number of ways we now have to have custom
 * or no titlebar content
 * 
 */
public class LockTitlebarHelper {

    /**
     * Registers the content and titlebar with the given Activity using the
     * default layout R.layout.lock_titlebar
     * 
     * @param resource
     * @param activity
     */
    public static void registerContentAndCustomTitle(int resource,
	    Activity activity) {
	registerContentAndCustomTitle(resource, activity,
		R.layout.lock_titlebar);
    }

    /**
     * Registers the content and titlebar with the given Activity using the
     * given customTitleBarResource
     * 
     * @param resource
     * @param activity
     * @param customTitleBarResource
     */
    public static void registerContentAndCustomTitle(int resource,
	    Activity activity, int customTitleBarResource) {
	// The window feature has to be requested before any content view is set, so this request comes
	// before setContentView.
	boolean customTitleSupported = activity
		.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	// A resource of -1 means no content view is set here.
	if (resource != -1) {
	    activity.setContentView(resource);
	}
	if (customTitleSupported) {
	    // The custom title layout is installed only after the content view, and only if the window
	    // accepted the feature.
	    activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
		    customTitleBarResource);
	    // The title text is copied once here, so later title changes need updateTitle.
	    setTitle(activity, activity.getTitle());
	}
    }

    /**
     * Registers the titlebar on the Activity using the default layout
     * R.layout.lock_titlebar and the default title (call update title if
     * title changes)
     * 
     * @param activity
     */
    public static void registerCustomTitle(Activity activity) {
	registerContentAndCustomTitle(-1, activity);
    }

    /**
     * Registers the titlebar on the Activity using the given
     * customTitleBarResource and the default title (call update title if
     * title changes)
     * 
     * @param activity
     * @param customTitleBarResource
     */
    public static void registerCustomTitle(Activity activity,
	    int customTitleBarResource) {
	registerContentAndCustomTitle(-1, activity, customTitleBarResource);
    }

    /**
     * Sets the title on the custom titlebar of a given Activity
     * 
     * @param activity
     * @param titleText
     */
    public static void setTitle(Activity activity, CharSequence titleText) {
	// This expects a view with id locktitle in the installed custom title layout.
	TextView tv = (TextView) activity.findViewById(R.id.locktitle);
	tv.setText(titleText);
    }

    /**
     * Use this method if the title has been changed by setTitle on the Activity
     * 
     * @param activity
     */
    public static void updateTitle(Activity activity) {
	setTitle(activity, activity.getTitle());
    }
}
