/*
 * Wraps SmsAuthCodeProperty.set as a (String) -> Unit callback and forwards each entered code
 * unchanged.
 */
package com.misadex.ipspace.login.ui

/**
 * Verification code input setter.
 */
internal class SmsAuthCodeSetter(private val receiver: SmsAuthCodeProperty) : (String) -> Unit {
    override fun invoke(authCode: String) {
        receiver.set(authCode)
    }
}
