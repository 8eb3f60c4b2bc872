/*
 * Turns an AuthPasswordCodeRef into a String callback that stores each value it receives.
 */
package com.misadex.ipspace.login.ui

class AuthPasswordCodeSetter(
    private val target: AuthPasswordCodeRef
) : (String) -> Unit {

    override fun invoke(password: String) {
        target.set(password)
    }
}
