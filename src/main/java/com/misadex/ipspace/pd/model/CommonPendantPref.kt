/*
 * Opens a multi-process MMKV store named per account, exposed through mmkv for pendant settings
 * shared by that account.
 */
package com.misadex.ipspace.pd.model

import android.content.Context
import com.tencent.mmkv.MMKV

class CommonPendantPref(private val context: Context, private val accountId: String) {

    companion object {
    }

    val mmkv: MMKV = MMKV.mmkvWithID("user_common_pendant_pref_$accountId",
        MMKV.MULTI_PROCESS_MODE, "PLACEHOLDER_KEY")
}
