/*
 * Turns native view actions into named events sent to JS, each with a small payload. The Events
 * enum is passed to the base class, and the callbacks are built only once a ViewEventDispatcher
 * exists. Native code calls these callbacks, and each one dispatches its own event.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.viewmanager

import com.facebook.react.bridge.WritableNativeArray
import com.misadex.ipspace.bathmos.rn_native.logic.base.BaseViewEventEmitter
import com.misadex.ipspace.bathmos.rn_native.logic.base.EventNameProvider
import com.misadex.ipspace.bathmos.rn_native.logic.base.ViewEventDispatcher

class SelectionEventEmitter : BaseViewEventEmitter(Events.values()) {

    /**
     * These are lateinit, so calling a callback before onDispatcherCreated has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLoginClick: () -> Unit
        private set

    lateinit var onVideoFinished: (Int) -> Unit
        private set
    lateinit var onSetRoleBtnClick: (Int) -> Unit
        private set
    lateinit var onRoleVideoClick: (Int) -> Unit
        private set
    lateinit var onVisibleVideoIndexes: (List<Int>) -> Unit
        private set
    lateinit var onRoleImagesLoadResult: (Boolean) -> Unit
        private set

    /**
     * Runs as an extension on the dispatcher, so each dispatch call inside the lambdas goes to
     * that dispatcher.
     */
    override fun ViewEventDispatcher.onDispatcherCreated() {
        onLoginClick = {
            dispatch(Events.ON_LOGIN_CLICK)
        }
        onVideoFinished = { index ->
            dispatch(Events.ON_VIDEO_FINISHED) {
                putInt("index", index)
            }
        }
        onRoleVideoClick = { roleId ->
            dispatch(Events.ON_ROLE_VIDEO_CLICK) {
                // The payload key is "roleId", so the Int is sent under that name rather than as
                // an index.
                putInt("roleId", roleId)
            }
        }
        onSetRoleBtnClick = { roleId ->
            dispatch(Events.ON_SET_ROLE_BTN_CLICK) {
                putInt("roleId", roleId)
            }
        }
        // The Kotlin list is copied into a WritableNativeArray in order, because the payload
        // builder takes a bridge array; an empty list sends an empty array.
        onVisibleVideoIndexes = { videoIndexes ->
            val reactArray = WritableNativeArray()
            for (v in videoIndexes) {
                reactArray.pushInt(v)
            }

            dispatch(Events.ON_VISIBLE_VIDEO_INDEXES) {
                putArray("indexes", reactArray)
            }
        }

        onRoleImagesLoadResult = { res ->
            dispatch(Events.ON_ROLE_IMAGES_LOAD_RESULT) {
                putBoolean("loadResult", res)
            }
        }
    }

    /**
     * Each eventName is the string JS receives, and it matches the callback property name.
     */
    private enum class Events(override val eventName: String) : EventNameProvider {
        ON_LOGIN_CLICK("onLoginClick"),
        ON_VIDEO_FINISHED("onVideoFinished"),
        ON_SET_ROLE_BTN_CLICK("onSetRoleBtnClick"),
        ON_ROLE_VIDEO_CLICK("onRoleVideoClick"),
        ON_VISIBLE_VIDEO_INDEXES("onVisibleVideoIndexes"),
        ON_ROLE_IMAGES_LOAD_RESULT("onRoleImagesLoadResult");
    }

}
