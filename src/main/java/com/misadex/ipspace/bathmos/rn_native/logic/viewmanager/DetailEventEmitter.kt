/*
 * Declares the one view event a role detail swiper can raise, onVideoIndexChange with an index
 * field, and sets indexListener to dispatch it once the base class creates a dispatcher; until
 * then indexListener is null.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.viewmanager

import com.misadex.ipspace.bathmos.rn_native.logic.base.BaseViewEventEmitter
import com.misadex.ipspace.bathmos.rn_native.logic.base.EventNameProvider
import com.misadex.ipspace.bathmos.rn_native.logic.base.ViewEventDispatcher

class DetailEventEmitter : BaseViewEventEmitter(Events.values()) {

    var indexListener: ((Int) -> Unit)? = null
        private set

    override fun ViewEventDispatcher.onDispatcherCreated() {
        indexListener = {
            dispatch(Events.ON_VIDEO_INDEX_CHANGE) {
                putInt("index", it)
            }
        }
    }

    enum class Events(override val eventName: String) : EventNameProvider {
        ON_VIDEO_INDEX_CHANGE("onVideoIndexChange");
    }
}
