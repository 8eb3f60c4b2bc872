/*
 * Supplies a no-op String callback that discards the typed phone number.
 */
package com.misadex.ipspace.login.ui.components

val PhoneNumberInputValueChange = { _: String -> }
