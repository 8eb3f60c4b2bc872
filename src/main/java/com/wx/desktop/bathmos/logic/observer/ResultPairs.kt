/*
 * Packs a type, code and message into key pairs for bundleOf.
 */
package com.wx.desktop.bathmos.logic.observer

object ResultPairs {
    fun buildArgs(type: Int, code: Int, msg: String): Array<Pair<String, Any>> {
        return arrayOf("type" to type, "code" to code, "msg" to msg)
    }

}
