/*
 * Immutable push command code and timestamp, compared by value.
 */
package com.misadex.ipspace.pd.model.bean

data class PendingPushMsg(
    val cmd: Int, val ts: Long
)
