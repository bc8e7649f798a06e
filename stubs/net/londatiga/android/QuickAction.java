/*
 * Stand-in for QuickAction of the QuickAction popup library (net.londatiga.android), which no
 * package registry serves. It is not the real library: it holds only the members the app calls.
 * A PopupWindow shows the added items (title, and icon when given) in a row (orientation 0) or a
 * column (orientation 1); picking one calls the listener with the item's position and action id
 * and closes the popup.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

public class QuickAction {

    /** Called when the user picks an item. */
    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final boolean horizontal;
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;
    /** 1: grow from the anchor's left edge, 2: from its right edge, other values: centred. */
    private int animStyle;
    private int itemCount;

    /**
     * @param orientation 0 lays the items out in a row, 1 in a column
     */
    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.horizontal = orientation == 0;
        track = new LinearLayout(context);
        track.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        ViewGroup scroller = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
        scroller.addView(track);
        window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        final int pos = itemCount++;
        final int actionId = item.actionId;
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(item.title);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        if (item.icon != null) {
            view.setCompoundDrawablePadding(pad);
            if (horizontal) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            }
        }
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, actionId);
                }
                window.dismiss();
            }
        });
        track.addView(view);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the popup below the anchor (above it when there is no room below). */
    public void show(View anchor) {
        View content = window.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (animStyle == 1) {
            window.showAsDropDown(anchor, 0, 0, Gravity.START);
        } else if (animStyle == 2) {
            window.showAsDropDown(anchor, 0, 0, Gravity.END);
        } else {
            int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
            window.showAsDropDown(anchor, xOffset, 0, Gravity.START);
        }
    }
}
