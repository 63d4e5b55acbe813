// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written from the
// app's callers (SimpleChatMainActivity).
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one row. SwipeMenuListView calls it once for each row view it builds.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
