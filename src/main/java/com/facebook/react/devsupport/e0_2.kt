/*
 * Builds a title-less LogBox-themed dialog around the given view; the title feature is requested
 * first, because Android requires that before content is set.
 */
package com.facebook.react.devsupport

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import com.facebook.react.R

public class e0_2(context: Activity, view: View?) : Dialog(context, R.style.Theme_Catalyst_LogBox) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        view?.run {
            setContentView(this)
        }
    }
}
