/*
 * Keeps per-pendant settings in a multi-process MMKV store keyed by account, type and index. The
 * settings are activation, a tips count, two saved window-position strings and an integer position
 * state. Each property reads and writes the store directly, with no cache. Every read falls back
 * to a fixed default when the key was never written.
 */
package com.misadex.ipspace.pd.model

import android.content.Context
import com.tencent.mmkv.MMKV
import logging.Logger

class UserPendantPref(
    private val context: Context,
    private val accountId: String,
    private val pendantIndex: Int,
    private val type: String
) {


    companion object {
        private const val IS_ACTIVATE = "IS_ACTIVATE"
        private const val TIPS_CT = "tips_ct"
        private const val TOP_WIN_XY = "TOP_WIN_XY"
        private const val WIN_XY = "WIN_XY"
        private const val PENDANT_POS_STATE = "PENDANT_POS_STATE"
    }

    /**
     * Each pendant gets its own store name, so settings never mix between pendants; for example,
     * account a1, type spine and index 0 give user_pendant_pref_a1_spine_0.
     */
    private val prefName = "user_pendant_pref_${accountId}_${type}_$pendantIndex"
    private val mmkv: MMKV = MMKV.mmkvWithID(prefName, MMKV.MULTI_PROCESS_MODE, "PLACEHOLDER_KEY")

    var isActivate: Boolean
        get() = mmkv.getBoolean(IS_ACTIVATE, false)
        set(activate) {
            mmkv.putBoolean(IS_ACTIVATE, activate)
        }

    /**
     * Returns 0 when the count was never written; nothing in this class writes it.
     */
    fun getTipsCount(): Long {
        return mmkv.getLong(TIPS_CT, 0)
    }


    /**
     * Empty string when unset, so the !! only holds because the default is non-null.
     */
    var topWinXy: String
        get() = mmkv.getString(TOP_WIN_XY, "")!!
        set(xy) {
            mmkv.putString(TOP_WIN_XY, xy)
        }

    /**
     * Both the getter and the setter log the store name with the value, to trace which pendant's
     * position moved.
     */
    var winXyd: String
        get() {
            val winXyd = mmkv.getString(WIN_XY, "")!!
            Logger.i("UserPendantPref", "getWinXyd: $prefName, $winXyd")
            return winXyd
        }
        set(xyd) {
            Logger.i("UserPendantPref", "setWinXyd: $prefName, $xyd")
            mmkv.putString(WIN_XY, xyd)
        }

    fun getPendantPosState(): Int {
        // Defaults to 1 when no state has been saved.
        return mmkv.getInt(PENDANT_POS_STATE, 1)
    }

    fun setPendantPosState(state: Int) {
        mmkv.putInt(PENDANT_POS_STATE, state)
    }
}
