/*
 * Maps the reload action to an empty "reload" fragment result posted from the main fragment; the
 * other actions stay no-ops.
 */
package com.wx.desktop.bathmos.ui.fragment

import android.os.Bundle
import androidx.fragment.app.setFragmentResult
import logging.Logger3

class MainFragmentViewAdapter(private val fragment: BathMosMainFragment) : EmptyWebChromeListener() {

    override fun reload() {
        Logger3.i("MainFrag", "reload")
        fragment.setFragmentResult("reload", Bundle.EMPTY)
    }
}
