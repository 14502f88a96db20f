/*
 * Stand-in for SwipeMenu of the swipe-menu list library (com.baoyz.swipemenulistview), which is
 * not on Maven Central. Own code, written from the app's calls only.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's menu, in the order they were added; that order is the index passed to
 * SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    Context getContext() {
        return context;
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
