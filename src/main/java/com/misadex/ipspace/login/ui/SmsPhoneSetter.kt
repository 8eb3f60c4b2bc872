package com.misadex.ipspace.login.ui

/**
 * Phone input setter.
 */
internal class SmsPhoneSetter(private val receiver: SmsPhoneProperty) : (String) -> Unit {
    /**
     * Forwards every value unchanged, with no trimming or validation here.
     */
    override fun invoke(p1: String) {
        receiver.set(p1)
    }
}
