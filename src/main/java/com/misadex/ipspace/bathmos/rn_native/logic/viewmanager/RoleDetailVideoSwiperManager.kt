/*
 * Exposes a role detail video swiper to React Native as RCTRoleDetailVideoSwiper. The manager owns
 * one DetailEventEmitter, exports its event names as direct events, attaches it to each view and
 * passes it into every view it creates. The currentPage prop moves the view's UI state, and
 * roleVideos parses a JSON list that feeds both the UI state and the player manager.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.viewmanager

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.misadex.ipspace.bathmos.rn_native.data.RoleVideo
import com.misadex.ipspace.bathmos.rn_native.ui.roleselect.RoleDetailSwiperView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.Logger3

class RoleDetailVideoSwiperManager : SimpleViewManager<RoleDetailSwiperView>() {

    companion object {
        private const val REACT_CLASS = "RCTRoleDetailVideoSwiper"
    }

    override fun getName() = REACT_CLASS

    /**
     * All views of this manager share this emitter, so the exported event map and the emitter
     * given to each view are the same object.
     */
    private val eventEmitter = DetailEventEmitter()

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Map<String, String>> {
        return eventEmitter.eventNameMap
    }

    override fun addEventEmitters(reactContext: ThemedReactContext, view: RoleDetailSwiperView) {
        super.addEventEmitters(reactContext, view)
        eventEmitter.addEventEmitters(reactContext, view)
    }

    override fun createViewInstance(context: ThemedReactContext): RoleDetailSwiperView {
        return RoleDetailSwiperView(context, eventEmitter)
    }

    override fun onDropViewInstance(view: RoleDetailSwiperView) {
        super.onDropViewInstance(view)
        Logger3.d("RoleDetailVideoSwiperMa", "onDropViewInstance: $view")
    }

    @ReactProp(name = "currentPage")
    fun setCurrentPage(view: RoleDetailSwiperView, page: Int) {
        Logger3.d("RoleDetailVideoSwiperMa", "setCurrentPage: $page")
        // A page of -1 is ignored, which leaves the current page unchanged.
        if (page == -1) {
            return
        }
        view.uiStates.updateCurrentPage(page)
    }

    @ReactProp(name = "roleVideos")
    fun setRoleVideos(view: RoleDetailSwiperView, props: ReadableMap) {
        try {
            val roleId = props.getInt("roleId")
            val roleVideosJson = props.getString("roleVideosJson")
            // A roleId of 0 or a missing JSON string leaves the view's videos untouched.
            if (roleId == 0 || roleVideosJson == null) {
                Logger3.d(
                    "RoleDetailVideoSwiperMa",
                    "setRoleVideos: invalid roleId or roleVideos, id=$roleId, videos=$roleVideosJson"
                )
                return
            }

            val roleVideos: List<RoleVideo> = Gson().fromJson(
                roleVideosJson,
                object : TypeToken<List<RoleVideo>>() {}.type
            )
            // 设置ui数据
            view.uiStates.updateRoleVideos(roleVideos)
            // The paths are passed in the same order as the list given to the UI state.
            view.playerManager.submitOnlineUrls(roleId, roleVideos.map { it.path })
        } catch (e: Exception) {
            Logger3.e("RoleDetailVideoSwiperMa", "setRoleVideos: failed", e)
        }
    }
}
