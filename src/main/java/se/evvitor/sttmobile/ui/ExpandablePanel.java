package se.evvitor.sttmobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ToggleClickListener;

/**
 * A vertical panel whose first child is the handle and whose second child is the content. A
 * click on the handle expands or collapses the content with an animation (see
 * ToggleClickListener and ExpandHeightAnimation).
 */
public class ExpandablePanel extends LinearLayout {

    private View handle;
    private View content;
    private boolean expanded = false;
    private int collapsedHeight = 0;
    private int contentHeight = 0;

    public ExpandablePanel(Context context) {
        this(context, null);
    }

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) {
            throw new IllegalArgumentException("ExpandablePanel needs a handle and a content view");
        }
        handle = getChildAt(0);
        content = getChildAt(1);
        // The content starts collapsed.
        android.view.ViewGroup.LayoutParams p = content.getLayoutParams();
        p.height = collapsedHeight;
        content.setLayoutParams(p);
        handle.setOnClickListener(new ToggleClickListener(this, (byte) 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full height of the content is measured here so the animation knows where to end.
        if (content != null) {
            content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentHeight = content.getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static boolean isExpanded(ExpandablePanel panel) {
        return panel.expanded;
    }

    public static void setExpanded(ExpandablePanel panel, boolean expanded) {
        panel.expanded = expanded;
    }

    public static View getContent(ExpandablePanel panel) {
        return panel.content;
    }

    public static int getContentHeight(ExpandablePanel panel) {
        return panel.contentHeight;
    }

    public static int getCollapsedHeight(ExpandablePanel panel) {
        return panel.collapsedHeight;
    }
}
