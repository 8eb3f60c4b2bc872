/*
 * Models the send-code button as idle or cooling down with a seconds count, and resolves its label
 * from a string resource inside composition.
 */
package com.misadex.ipspace.login.logic

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.misadex.ipspace.login.R

sealed class SendAuthCodeBthState(private val labelResId: Int) {

    object SendAuthCodeIdle : SendAuthCodeBthState(R.string.send_auth_code)

    class SendAuthCodeCooldown(val coldSeconds: Int) :
        SendAuthCodeBthState(R.string.auth_code_cold_time)

    @Composable
    fun buttonText(): String {
        return when (this) {
            // The idle label takes no format argument, while the cooldown label is formatted with
            // coldSeconds.
            SendAuthCodeIdle -> stringResource(labelResId)
            is SendAuthCodeCooldown -> stringResource(labelResId, coldSeconds)
        }
    }

    companion object {
        /**
         * Zero maps to the shared idle object, and any other value, negatives included, builds a
         * new cooldown; for example, 60 yields a label formatted with 60.
         */
        fun fromSeconds(sec: Int): SendAuthCodeBthState =
            if (sec == 0) SendAuthCodeIdle else SendAuthCodeCooldown(sec)
    }
}
