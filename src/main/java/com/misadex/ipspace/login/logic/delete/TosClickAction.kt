package com.misadex.ipspace.login.logic.delete

import com.misadex.ipspace.login.ui.components.LinkAnnotatedText
import com.misadex.ipspace.login.utils.openDeleteAccountPage

/**
 * The ClickAction for opening TOS page for deleting account.
 */
internal object TosClickAction : LinkAnnotatedText.ClickListener {
    /**
     * Runs on each tap of the TOS link, opening the dialog span's page.
     */
    override operator fun invoke() {
        openDeleteAccountPage()
    }
}
