/*
 * Stand-in for SwipeMenuCreator of the swipe-menu list library (com.baoyz.swipemenulistview),
 * which is not on Maven Central. Own code, written from the app's calls only.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one list row; SwipeMenuListView calls it each time a row's menu opens.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
