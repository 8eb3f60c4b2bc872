/*
 * Tallies load outcomes in two Compose state holders: each call adds one to either the success
 * count or the failure count, depending on isSuccess.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import androidx.compose.runtime.MutableState

internal class LoadResultCounter(
    private val successLoadCount: MutableState<Int>,
    private val failedLoadCount: MutableState<Int>
) {
    operator fun invoke(isSuccess: Boolean) {
        // For example, with successLoadCount at 2, invoke(true) stores 3 and leaves
        // failedLoadCount unchanged.
        if (isSuccess) successLoadCount.setSuccessLoadCount(successLoadCount.getSuccessLoadCount() + 1)
        else failedLoadCount.setFailedLoadCount(failedLoadCount.getFailedLoadCount() + 1)
    }
}
