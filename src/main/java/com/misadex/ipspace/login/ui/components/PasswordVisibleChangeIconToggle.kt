/*
 * Supplies a no-op Boolean callback that ignores the new visibility state.
 */
package com.misadex.ipspace.login.ui.components

val PasswordVisibleChangeIconToggle = { _: Boolean -> }
