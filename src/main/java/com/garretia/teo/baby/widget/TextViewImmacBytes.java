package com.garretia.teo.baby.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * TextView used for the chat message bubbles.
 */
public class TextViewImmacBytes extends TextView {

    public TextViewImmacBytes(Context context) {
        super(context);
    }
}
