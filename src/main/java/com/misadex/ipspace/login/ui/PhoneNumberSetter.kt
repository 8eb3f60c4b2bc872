/*
 * Turns a PhoneNumberRef into a String callback that writes each value to it.
 */
package com.misadex.ipspace.login.ui

class PhoneNumberSetter(
    private val target: PhoneNumberRef
) : (String) -> Unit {
    override fun invoke(phone: String) {
        return target.set(phone)
    }
}
