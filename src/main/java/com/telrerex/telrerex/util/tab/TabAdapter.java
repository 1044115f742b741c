package com.telrerex.telrerex.util.tab;

import android.view.View;

/**
 * Supplies the tab views of a ScrollingTabView (only declared as a field type).
 */
public interface TabAdapter {
    /**
     * Returns the view shown as the tab at position.
     */
    View getView(int position);
}
