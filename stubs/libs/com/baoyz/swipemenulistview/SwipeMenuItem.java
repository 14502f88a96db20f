/*
 * Stand-in for SwipeMenuItem of the swipe-menu list library (com.baoyz.swipemenulistview), which
 * is not on Maven Central. Own code, written from the app's calls only.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * One entry of a row menu: a background (drawable or colour resource) and an icon. An item with
 * only an icon is labelled with the icon's resource name, so "R.drawable.edit" reads "Edit".
 */
public class SwipeMenuItem {
    private final Context context;
    private int backgroundResId;
    private int iconResId;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) {
        this.backgroundResId = resId;
    }

    /**
     * Width of a swiped-in button; the long-press list sizes its rows itself, so it is not used.
     */
    public void setWidth(int width) {
    }

    public void setIcon(int resId) {
        this.iconResId = resId;
    }

    int getBackground() {
        return backgroundResId;
    }

    int getIcon() {
        return iconResId;
    }

    String getTitle(int index) {
        if (iconResId != 0) {
            try {
                String name = context.getResources().getResourceEntryName(iconResId).replace('_', ' ');
                return Character.toUpperCase(name.charAt(0)) + name.substring(1);
            } catch (Exception e) {
                // falls through to the numbered label
            }
        }
        return "Item " + (index + 1);
    }
}
