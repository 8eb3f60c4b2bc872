/*
 * Immutable configuration for creating a view, carrying spine and dock sizes, resource path and
 * name, animation names, string host-area offsets and catapult length and velocity limits.
 */
package com.misadex.ipspace.pd.jsapi.bridge.dto

data class CreateViewCfg(
    val spineWidth: Int,
    val spineHeight: Int,
    val defaultAnimation: String,
    val spineResPath: String,
    val spineResName: String,
    val zyHostAreaOffset: String,
    val sxHostAreaOffset: String,
    val bottomHostAreaOffset: String,
    val runLoopAnimation: String,
    val roleName: String,
    val catapultMinLen: Int,
    val catapultMaxLen: Int,
    val catapultVelocity: Int,
    val dockSpineWidth: Int,
    val dockSpineHeight: Int,
)
