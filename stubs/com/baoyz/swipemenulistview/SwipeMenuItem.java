// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written from the
// app's callers (SimpleChatMainActivity).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu. SwipeMenuListView shows it as a TextView.
 */
public class SwipeMenuItem {

    private Drawable background;
    private int width;
    private String title;
    private int titleColor;
    private int titleSize;

    /**
     * The context is not needed: the list builds the button with its own.
     */
    public SwipeMenuItem(Context context) {
    }

    /**
     * Background of the button.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * Width of the button in pixels.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Text size in sp.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }
}
