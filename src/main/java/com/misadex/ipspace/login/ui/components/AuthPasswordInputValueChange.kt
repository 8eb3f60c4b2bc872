/*
 * Supplies a no-op String callback that discards the entered password.
 */
package com.misadex.ipspace.login.ui.components

val AuthPasswordInputValueChange = { _: String -> }
