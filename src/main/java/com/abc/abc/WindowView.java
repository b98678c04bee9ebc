package com.abc.abc;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The pop-up window view that the splash hands to the push receiver.
 */
public class WindowView extends FrameLayout {
    public WindowView(Context context) {
        super(context);
    }
}
