/*
 * Receives a ChatScrollView together with its new and previous scroll offsets.
 */
package com.garretia.teo.baby.listener;

import com.garretia.teo.baby.widget.ChatScrollView;

public interface ChatScrollViewListener {
    void onScrollChanged(ChatScrollView scrollView, int x, int y, int oldx, int oldy);

}
