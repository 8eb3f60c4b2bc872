/*
 * Supplies a no-argument no-op callback for the keyboard done action.
 */
package com.misadex.ipspace.login.ui.components

val PhoneAuthCodeInputKeyboardDoneAction = { }
