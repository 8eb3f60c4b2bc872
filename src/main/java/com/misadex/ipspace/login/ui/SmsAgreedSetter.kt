/*
 * Exposes SmsAgreedProperty.set as a (Boolean) -> Unit callback, and each call writes the agreed
 * flag.
 */
package com.misadex.ipspace.login.ui

/**
 * Privacy agreement checked setter.
 */
internal class SmsAgreedSetter(private val receiver: SmsAgreedProperty) : (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) {
        receiver.set(agreed)
    }
}
