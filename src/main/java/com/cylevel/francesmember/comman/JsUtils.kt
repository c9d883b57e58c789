/*
 * Holds page-script snippets and runs a given script in a WebView with whichever mechanism the
 * device's API level supports.
 */
package com.cylevel.francesmember.comman

import android.os.Build
import android.webkit.WebView

class JsUtils {
    companion object {
        const val HIDE_LYFT_BANNER_JS = "javascript:document.getElementById(\"page-header\").setAttribute(\"style\",\"display:none;\");"
        const val REMOVE_EXTRA_PADDING_JS = "javascript:document.getElementById(\"pax-name\").setAttribute(\"style\",\"padding-right:0em;\");"
        @JvmStatic
        fun evaluateJavascript(webView: WebView, jsCode: String) {
            webView.run {
                // From KitKat, evaluateJavascript runs the code without a result callback; older
                // versions load it as a javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(jsCode, null)
                } else {
                    loadUrl(jsCode)
                }
            }
        }
    }
}
