/*
 * Bundles a tip's text with its importance and dismissible flags.
 */
package com.wx.desktop.bathmos.logic.vm

class TipInfo(val tip: String, private val important: Boolean, val dismissible :Boolean)
