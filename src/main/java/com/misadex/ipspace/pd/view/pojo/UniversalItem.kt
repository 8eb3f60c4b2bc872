/*
 * Extends ItemBase with mutable translation offsets, both starting at zero.
 */
package com.misadex.ipspace.pd.view.pojo

import android.view.View

/**
 * 带有平移偏移量的通用视图项。
 */
class UniversalItem(view: View, x: Int, y: Int) : ItemBase(view, x, y) {
    var translationX = 0
    var translationY = 0
}
