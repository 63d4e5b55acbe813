// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written from the
// app's callers (SimpleChatMainActivity).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed by a swipe on one row, in the order they were added (the index passed to
 * OnMenuItemClickListener).
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
