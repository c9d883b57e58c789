package com.cylevel.francesmember.booking;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for this package: the rows of a list as laid out, and the view ids of the last dialog. */
final class Rows {
    private Rows() {
    }

    /** Taps the view with the id inside row pos of the list. */
    static void tap(ListView list, int pos, int id) {
        shadowOf(list).populateItems();
        list.getChildAt(pos).findViewById(id).performClick();
    }

    /** Hands the result the callee finished with to the caller that started it for one. */
    static void answer(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
    }

    /** The view with the id in the dialog shown last. */
    static <T extends View> T inDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }
}
