/*
 * Detects a double press of the R key: b returns true only for a second R press while the flag is
 * still set, and returns false for other keys or when the view is an EditText.
 */
package com.facebook.react.devsupport

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

public class b0_2 {
    // Set after a first key press, cleared again after 200 ms.
    private var a: Boolean = false

    private companion object

    public fun b(keyCode: Int, view: View?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_R || view is EditText) {
            return false
        } else {
            if (a) {
                a = false
                return true
            } else {
                a = true
                // The reset runs on the main looper, so an R press more than 200 ms after the
                // first counts as a new first press.
                Handler(Looper.getMainLooper()).postDelayed({ a = false }, 200)
                return false
            }
        }
    }
}
