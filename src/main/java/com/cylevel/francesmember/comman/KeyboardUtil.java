/*
 * Static helpers that hide or show the soft keyboard for a given view through the system
 * InputMethodManager; the private constructor stops instantiation.
 */
package com.cylevel.francesmember.comman;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {
    public static void hideSoftKeyboard(View view) {
        // A null view is ignored here, but showSoftKeyboard has no such check.
        if (view == null) return;
        Context context = view.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the view's window token, so it hides any keyboard open on that window; flags 0
            // means no options.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first, because showSoftInput acts on the view that has focus.
        view.requestFocus();
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    private KeyboardUtil() {
        // Suppress default constructor for noninstantiability
    }
}
