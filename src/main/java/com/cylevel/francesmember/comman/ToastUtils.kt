package com.cylevel.francesmember.comman

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.widget.TextView
import android.widget.Toast
import com.cylevel.francesmember.R

object ToastUtils {

    /**
     * Shows [message] in a long toast on a [colorRes] background. A colorRes of 0 keeps the
     * system look; so does a toast that has no view of its own (newer platforms).
     */
    @JvmStatic
    fun showToastWithMessage(context: Context, message: String?, colorRes: Int) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
        val view = toast.view
        if (colorRes != 0 && view != null) {
            view.background?.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
            view.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
        }
        toast.show()
    }

    @JvmStatic
    fun showTripScheduledToast(activity: Activity) {
        showToastWithMessage(activity, "Your trip has been scheduled.", R.color.success)
    }
}
