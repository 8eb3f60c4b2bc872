/*
 * Supplies a no-argument no-op callback for a send-auth-code button click.
 */
package com.misadex.ipspace.login.ui.components

val SendAuthCodeBthAction = { }
