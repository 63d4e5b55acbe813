/*
 * A ScrollView that forwards each scroll-position change to one optional listener after the base
 * class has handled it. It passes itself along with the new and old horizontal and vertical
 * offsets.
 */
package com.garretia.teo.baby.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garretia.teo.baby.listener.ChatScrollViewListener;

public class ChatScrollView extends ScrollView {

    private ChatScrollViewListener scrollViewListener = null;

    public ChatScrollView(Context context) {
        super(context);
    }

    public ChatScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ChatScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, only ScrollView handles the change. Setting a listener replaces
        // any earlier one.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }
}
