/*
 * A function object that returns whatever AccountProvider the FACTORY resolve call yields, calling
 * it again on each invocation.
 */
package com.wx.desktop.third.account.ipc

import com.wx.desktop.api.account.AccountProvider

internal object AccountProviderResolver  : () -> AccountProvider {
    override fun invoke(): AccountProvider {
        return AccountProvider.FACTORY.resolve()
    }
}
