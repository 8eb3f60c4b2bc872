/*
 * A function object whose every call returns a new, empty key-path map.
 */
package com.oplus.renderdesign.element

import com.oplus.anim.model.KeyPath

private object LottieKeyPaths : () -> HashMap<String, KeyPath> {
    override fun invoke() = hashMapOf<String, KeyPath>()
}
