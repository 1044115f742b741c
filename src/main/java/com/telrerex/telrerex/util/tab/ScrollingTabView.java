package com.telrerex.telrerex.util.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling row of tabs (only declared as a field type; not laid out yet).
 */
public class ScrollingTabView extends HorizontalScrollView {

    public ScrollingTabView(Context context) {
        super(context);
    }

    /**
     * The two-argument form is the one used when inflating from a layout.
     */
    public ScrollingTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
