/*
 * Supplies a no-op String callback that discards the typed auth code.
 */
package com.misadex.ipspace.login.ui.components

val PhoneAuthCodeInputValueChange = { _: String -> }
