/*
 * Dialogue bubble model: the type picks a horizontal or vertical size, and the offset string
 * becomes a centred Dp position.
 */
package com.misadex.ipspace.bathmos.rn_native.data

import androidx.annotation.Keep
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Keep
data class RoleDialogue(val text: String, val offset: String, val type: Int = 1) {

    val isHorizontal get() = type == 1

    val height: Dp get() = if (isHorizontal) 62.dp else 130.dp

    val width: Dp get() = if (isHorizontal) 122.dp else 52.dp

    val offsetDpPair: Pair<Dp, Dp>
        get() {
            return try {
                // Integer-divides each coordinate by 3 and centres the bubble on it, so "300,90"
                // with type 1 gives 39dp, -1dp; malformed input gives 0dp, 0dp.
                offset.split(",").map { it.toInt() / 3 }.map { it.dp }.let {
                    val x = it[0] - width / 2f
                    val y = it[1] - height / 2f
                    x to y
                }
            } catch (e: Throwable) {
                0.dp to 0.dp
            }
        }
}
