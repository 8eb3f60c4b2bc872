/*
 * Wraps SmsPhoneProperty.set as a (String) -> Unit callback for phone input.
 */
package com.misadex.ipspace.login.ui

/**
 * Phone input setter.
 */
internal class SmsPhoneSetter(private val receiver: SmsPhoneProperty) : (String) -> Unit {
    override fun invoke(phone: String) {
        receiver.set(phone)
    }
}
