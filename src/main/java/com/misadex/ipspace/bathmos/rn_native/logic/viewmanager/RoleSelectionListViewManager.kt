/*
 * Exposes a role selection list to React Native as RCTRoleSelectionList. Each prop setter writes
 * one field of the view's states object, turning null strings into empty text and missing padding
 * sides into zero. Role data arrives as a JSON string and is parsed with Gson before it is handed
 * to the view. A single SelectionEventEmitter owned by the manager is passed to every view it
 * creates and supplies the exported direct event names.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.viewmanager

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.misadex.ipspace.bathmos.rn_native.data.Role
import com.misadex.ipspace.bathmos.rn_native.ui.roleselect.RoleSelectionListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import logging.Logger3

class RoleSelectionListViewManager : SimpleViewManager<RoleSelectionListView>() {
    /**
     * This is created once with the manager and given to every view, and
     * getExportedCustomDirectEventTypeConstants reads from the same instance.
     */
    private var eventEmitter: SelectionEventEmitter = SelectionEventEmitter()

    companion object {
        private const val REACT_CLASS = "RCTRoleSelectionList"
    }

    override fun getName() = REACT_CLASS

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Map<String, String>> {
        return eventEmitter.eventNameMap
    }

    @ReactProp(name = "loginButtonVisibility")
    fun setLoginButtonVisibility(view: RoleSelectionListView, visibility: Boolean) {
        view.states.visible = visibility
    }

    @ReactProp(name = "loginButtonText")
    fun setLoginText(view: RoleSelectionListView, text: String?) {
        // A null text from JS becomes an empty string rather than null, and the next two setters
        // work the same way.
        view.states.title = text.orEmpty()
    }

    @ReactProp(name = "chooseRoleButtonText")
    fun setChooseRoleButtonText(view: RoleSelectionListView, text: String?) {
        view.states.primaryText = text.orEmpty()
    }

    @ReactProp(name = "footerText")
    fun setFooterText(view: RoleSelectionListView, text: String?) {
        view.states.secondaryText = text.orEmpty()
    }

    @ReactProp(name = "contentPadding")
    fun setContentPadding(view: RoleSelectionListView, array: ReadableMap) {
        // For example, {top: 16, bottom: 8} gives start 0, top 16dp, end 0 and bottom 8dp, because
        // absent sides default to zero.
        view.states.contentPadding = (
            PaddingValues(
                start = paddingValue(array, array, "start").dp,
                top = paddingValue(array, array, "top").dp,
                end = paddingValue(array, array, "end").dp,
                bottom = paddingValue(array, array, "bottom").dp
            )
        )
    }

    @ReactProp(name = "showingDialogIndex")
    fun setShowingDialogIndex(view: RoleSelectionListView, index: Int) {
        // The index is stored as given, with no range check here.
        view.states.currentRoleIndex = index
    }

    @ReactProp(name = "roleData")
    fun setRoleData(view: RoleSelectionListView, jsonData: String?) {
        try {
            val gson = Gson()
            val roles: List<Role> =
                gson.fromJson(jsonData, object : TypeToken<List<Role>>() {}.type)
            view.setUpRoleData(roles)
        } catch (e: Exception) {
            Logger3.e("RoleSelectionListViewMa", "setRoleData: failed", e)
        }
    }

    override fun addEventEmitters(reactContext: ThemedReactContext, view: RoleSelectionListView) {
        super.addEventEmitters(reactContext, view)
        eventEmitter.addEventEmitters(reactContext, view)
    }

    override fun createViewInstance(context: ThemedReactContext): RoleSelectionListView {
        Logger3.d("RoleSelectionListViewMa", "createViewInstance: ")
        return RoleSelectionListView(context, eventEmitter)
    }

    override fun onDropViewInstance(view: RoleSelectionListView) {
        super.onDropViewInstance(view)
        Logger3.d("RoleSelectionListViewMa", "onDropViewInstance: $view")
    }

    private fun paddingValue(array: ReadableMap, map: ReadableMap, key: String): Int {
        // An integer side value is read when the key is present, and an absent key counts as zero.
        return if (map.hasKey(key)) {
            map.getInt(key)
        } else {
            0
        }
    }
}
