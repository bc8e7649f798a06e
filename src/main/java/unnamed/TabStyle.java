package unnamed;

import se.evvitor.sttmobile.R;

import android.app.Activity;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Plain holder for a tab's text, pixel geometry, visibility, enabled flag and id. Nothing is
 * validated, and the no-argument constructor leaves the text null, every number 0 and both flags
 * false.
 */
public class TabStyle {

	/**
	 * Instance count.
	 */
	private static int instanceCount = 1;

	/**
	 * Visible value.
	 */
	public boolean visible;

	/**
	 * x offset of tab.
	 */
	public int offsetX;

	/**
	 * y offset of tab.
	 */
	public int offsetY;

	/**
	 * Width value.
	 */
	public int width;

	/**
	 * Height value.
	 */
	public int height;

	/**
	 * Displayed text on the tab.
	 */
	public String labelText;

	/**
	 * The id of the tab.
	 */
	public int styleId;

	/**
	 * If the tab is enabled.
	 */
	public boolean enabled;

	/**
	 * TabStyle
	 */
	public TabStyle() {
	}

	/**
	 * TabStyle
	 * 
	 * @param text
	 *            - Displayed text on the tab.
	 * @param width
	 *            - Tab size.
	 * @param height
	 *            - Tab size.
	 * @param x
	 *            - Pixels position in the x axis.
	 * @param y
	 *            - Pixels position in the y axis.
	 * @param visibility
	 *            -If the tab is visible or not.
	 * @param isEnabled
	 *            - If the tab is enabled or not.
	 * @param id
	 *            - The tab Id.
	 */
	public TabStyle(java.lang.String text, int width, int height, int x,
			int y, boolean visibility, boolean isEnabled, int id) {

		this.labelText = text;
		this.width = width;
		this.height = height;
		this.offsetX = x;
		this.offsetY = y;
		this.visible = visibility;
		this.enabled = isEnabled;
		this.styleId = id;

	}

	/**
	 * TabStyle
	 * 
	 * @param text
	 *            - Displayed text on the tab.
	 * @param width
	 *            - Tab size.
	 * @param height
	 *            - Tab size.
	 * @param x
	 *            - Pixels position in the x axis.
	 * @param y
	 *            - Pixels position in the y axis.
	 * @param visibility
	 *            -If the tab is visible or not.
	 * @param id
	 *            - The tab Id.
	 */
	@Deprecated
	private TabStyle(java.lang.String text, int width, int height, int x,
			int y, boolean visibility, int id) {
		// This form has no enabled flag, so the tab is always created enabled.
		this(text, width, height, x, y, visibility, true, id);
	}

	/**
	 * TabStyle
	 * 
	 * @param text
	 *            - Displayed text on the tab.
	 * @param width
	 *            - Tab size.
	 * @param height
	 *            - Tab size.
	 * @param x
	 *            - Pixels position in the x axis.
	 * @param y
	 *            - Pixels position in the y axis.
	 * @param visibility
	 *            -If the tab is visible or not.
	 */
	@Deprecated
	private TabStyle(java.lang.String text, int width, int height, int x,
			int y, boolean visibility) {
		// Also always enabled, and the id defaults to 1.
		this(text, width, height, x, y, visibility, true, 1);

	}

	/**
	 * Sets text or default text to a TextView.
	 * 
	 * @param activity
	 *            - Activity holding the TextView.
	 * @param textResId
	 *            - The Id of the TextView.
	 * @param textStr
	 *            - The text to set.
	 */
	public static void setTextOrDefault(Activity activity, int textResId,
			CharSequence textStr) {
		// The id must name a TextView in the activity's current layout; otherwise the cast throws,
		// or setText is called on null.
		TextView textView = (TextView) activity.findViewById(textResId);
		// Null and zero-length text both fall back to the no_text resource, but whitespace-only
		// text is shown as it is.
		if (textStr != null && textStr.length() > 0) {
			textView.setText(textStr);
		} else {
			textView.setText(R.string.no_text);
		}
	}

	/**
	 * Scales tab heights in a tabWidget.
	 * 
	 * @param tabWidget
	 *            - Tabwidget to iterate over.
	 */
	public static void scaleTabHeights(TabWidget tabWidget) {
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
			// Converts 50 dp to pixels and rounds half up. Density 1.5 gives 75.5, stored as 75;
			// density 1.33 gives 67.0, stored as 67.
			int pixels = (int) (50 * tabWidget.getContext().getResources()
					.getDisplayMetrics().density + 0.5f);
			// Writes into the child's existing layout params, so every tab child must already have
			// params set.
			v.getLayoutParams().height = pixels;
			v.setBackgroundDrawable(tabWidget.getContext().getResources()
					.getDrawable(R.drawable.tab_indicator_ab_stt_default));
		}
	}

}
