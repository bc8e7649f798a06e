/*
 * Stand-in for ActionItem of the QuickAction popup library (net.londatiga.android), which no
 * package registry serves. It is not the real library: it holds only what the app's callers use,
 * one entry of a QuickAction popup (action id, title and optional icon).
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {

    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public ActionItem(int actionId, String title) {
        this(actionId, title, null);
    }
}
