package com.cylevel.francesmember.comman;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    public static void makeVisibleOrGone(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the focus of the activity's focused view and returns that view, or null when nothing
     * has focus.
     */
    public static View clearCurrentFocus(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        return focused;
    }

    private ViewUtils() {
        // Suppress default constructor for noninstantiability
    }
}
