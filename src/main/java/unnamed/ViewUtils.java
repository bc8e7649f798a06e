package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import se.evvitor.sttmobile.R;

/**
 * Static view helpers shared by activities.
 */
public final class ViewUtils {
    
    /**
     * Sets the text to the TextView having the specified android:id.
     * If the specified text is null or empty a placeholder string is used.
     *
     * @param activity activity which contains the TextView 
     * @param resId android:id value of the TextView
     * @param text text to set in the TextView
     */
    public static void setTextOrPlaceholder(Activity activity, int resId, CharSequence text) {
        TextView textView = (TextView) activity.findViewById(resId);
        // Both null and empty text show the placeholder.
        if (text == null || text.length() <= 0) {
            textView.setText(R.string.placeholder);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Styles the tabs: adds background for all tabs, and sets layout variables to all tabs.
     */
    public static void styleTabs(TabWidget tabWidget) {
    	for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tabView = tabWidget.getChildAt(i);
            float density = tabWidget.getContext().getResources().getDisplayMetrics().density;
            // Converts 50 dp to pixels, rounding half up. At density 1.5 this is 75 + 0.5,
            // truncated to 75.
            tabView.getLayoutParams().height = (int) (50f * density + 0.5f);
            // Every tab gets the unselected background. The selected look is not set here.
            tabView.setBackgroundDrawable(tabWidget.getContext().getResources().getDrawable(R.drawable.aea_tab_unselected));
    	}
    }
}
