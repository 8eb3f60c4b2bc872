package com.misadex.ipspace.login.logic.direct

/**
 * No-op action.
 */
internal object DirectBindContentViewAction2 : () -> Unit {
    /**
     * Invoking this has no effect and changes no state whatsoever.
     */
    override operator fun invoke() {
        // do nothing
    }
}
