/*
 * Supplies a no-op Boolean callback that ignores the toggled value.
 */
package com.misadex.ipspace.login.ui.components

val AgreePrivacyCheckBarToggle = { _: Boolean -> }
