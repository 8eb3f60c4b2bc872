/*
 * newInstance stores the roles JSON, the H5 flag and the callback on the new fragment before it is
 * attached. onCreate registers it in GlobalEntryRegistry under ENTRY_NAME so that props sent from
 * JS reach accept. onCreateView builds a private React context, takes the view managers and native
 * modules from AppReactPackage, parses the roles and attaches the list view. Every event a view
 * dispatches through that context comes back to onViewEvent by its dispatched name. onDestroy
 * undoes the registration and invalidates the modules.
 */
package com.misadex.ipspace.bathmos.rn_native.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.datastore.SendEventHelper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.misadex.ipspace.bathmos.rn_native.R
import com.misadex.ipspace.bathmos.rn_native.data.Role
import com.misadex.ipspace.bathmos.rn_native.logic.base.ReadableMapConsumer
import com.misadex.ipspace.bathmos.rn_native.logic.helper.GlobalEntryRegistry
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.LoginNativeModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.ResourceDownloadModule
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.UserInfo
import org.json.JSONObject
import user.data.MmkvUserRepository
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleDetailVideoSwiperManager
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleSelectionListViewManager
import logging.Logger3
import rn.AppReactPackage

/**
 * The role selection page: the roles of the free-role answer in the RCTRoleSelectionList view (and
 * a role's videos in RCTRoleDetailVideoSwiper), hosted through the React view managers. The first
 * load result goes to [callback]; a chosen role is sent to the home page as EVENT_SELECT_ROLE (on the
 * first run it signs the device in with that role and downloads its first-level resources) and the page
 * removes itself. The view managers and native modules come from the app's [AppReactPackage].
 */
class RoleSelectionFragment : Fragment(), ReadableMapConsumer {
    /**
     * The raw string goes to the list view unchanged as roleData, while its parsed form fills
     * roles.
     */
    private var rolesJson: String = "[]"
    private var isH5Open = false
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * Makes callback fire on the first accept only; later calls just log.
     */
    private var reported = false
    /**
     * View events select a role by position: their roleId is used as an index into this list and
     * is not matched against Role.id.
     */
    private var roles: List<Role> = emptyList()
    private val reactPackage = AppReactPackage()
    private lateinit var listManager: RoleSelectionListViewManager
    private lateinit var detailManager: RoleDetailVideoSwiperManager
    private var modules: List<NativeModule> = emptyList()
    /**
     * The video swiper shown over the list, or null; closeDetail is enabled exactly while this is
     * set.
     */
    private var detailView: View? = null

    /** Back closes a role's videos and shows the list again. */
    private val closeDetail = object : OnBackPressedCallback(false) {
        // Removes the swiper from its parent and then disables itself, so the next back press
        // reaches the activity's other handlers.
        override fun handleOnBackPressed() {
            detailView?.let { (it.parent as? ViewGroup)?.removeView(it) }
            detailView = null
            isEnabled = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalEntryRegistry.register(ENTRY_NAME, this)
        // Registered against this fragment's lifecycle, so it is dropped when the fragment is
        // destroyed; it starts disabled.
        requireActivity().onBackPressedDispatcher.addCallback(this, closeDetail)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.rn_fragment_role_selection, container, false)
        // A new React context on each view creation; the managers and modules below share it, and
        // its event dispatcher is the only path from the views back to this fragment.
        val app = ReactApplicationContext(requireContext())
        val context = ThemedReactContext(app, requireContext(), SURFACE_ID)
        app.eventDispatcher.addListener { onViewEvent(it, context) }
        val managers = reactPackage.createViewManagers(app)
        // first() throws if the package holds no manager of that type, and the same is true of
        // each module lookup below.
        listManager = managers.filterIsInstance<RoleSelectionListViewManager>().first()
        detailManager = managers.filterIsInstance<RoleDetailVideoSwiperManager>().first()
        modules = reactPackage.createNativeModules(app)
        // JSON that fails to parse or is null leaves an empty list, so role events then match
        // nothing, while the list view still receives the raw string.
        roles = try {
            Gson().fromJson(rolesJson, object : TypeToken<List<Role>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            Logger3.e(TAG, "onCreateView: bad roles", e)
            emptyList()
        }
        val listView = listManager.createView(LIST_TAG, context)
        listManager.updateProperties(listView, JavaOnlyMap.from(mapOf(
            "roleData" to rolesJson,
            // Opened again from the H5 home the user is logged in already: no login button.
            "loginButtonVisibility" to !isH5Open,
            "loginButtonText" to getString(R.string.rn_role_login_button),
            "chooseRoleButtonText" to getString(R.string.rn_role_choose_button),
            "footerText" to getString(R.string.rn_role_footer),
        )))
        root.findViewById<FrameLayout>(R.id.rn_role_selection_container)!!.addView(listView)
        return root
    }

    private fun onViewEvent(event: Event<*>, context: ThemedReactContext) {
        val data = event.eventData()
        // Events arrive under their dispatched top-prefixed names. An event with roleId 2 picks
        // roles[2]; with three roles, roleId 5 gives null and the event is ignored. A login click
        // starts the login with an empty string and only logs the answer.
        when (event.eventName) {
            "topRoleImagesLoadResult" -> accept(data)
            "topSetRoleBtnClick" -> roles.getOrNull(data.getInt("roleId"))?.let { onRoleChosen(it) }
            "topRoleVideoClick" -> roles.getOrNull(data.getInt("roleId"))?.let { showRoleVideos(it, context) }
            "topLoginClick" -> modules.filterIsInstance<LoginNativeModule>().first().startLogin("", LoginPromise())
        }
    }

    /** The page rendered: reports its load result once. */
    override fun accept(props: ReadableMap?) {
        // A null map, or a loadResult that is not a Boolean, counts as success: {loadResult:
        // false} reports false, and {} reports true.
        val success = props?.toHashMap()?.get("loadResult") as? Boolean ?: true
        Logger3.d(TAG, "accept: loadResult=$success")
        if (!reported) {
            reported = true
            callback?.invoke(success)
        }
    }

    private fun onRoleChosen(role: Role) {
        Logger3.i(TAG, "onRoleChosen: ${role.id}")
        // The page is removed right after either branch and does not wait for the sign-in to
        // finish; the role id is sent as a string.
        if (isH5Open) {
            SendEventHelper.sendEvent("EVENT_SELECT_ROLE", role.id.toString())
        } else {
            // First run: the device signs in with the picked role, which then becomes the user's role.
            modules.filterIsInstance<LoginNativeModule>().first().machineIdLogin(role.id, FirstRunLoginPromise(role.id, modules))
        }
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    private fun showRoleVideos(role: Role, context: ThemedReactContext) {
        // With no view there is nothing to show. Any earlier swiper is removed first, so at most
        // one is attached.
        val container = view?.findViewById<FrameLayout>(R.id.rn_role_selection_container) ?: return
        detailView?.let { container.removeView(it) }
        val swiper = detailManager.createView(DETAIL_TAG, context)
        // roleVideosJson is the list of each tab's video serialized to JSON; currentPage is passed
        // to the swiper as -1.
        detailManager.updateProperties(swiper, JavaOnlyMap.from(mapOf(
            "roleVideos" to JavaOnlyMap.from(mapOf("roleId" to role.id, "roleVideosJson" to Gson().toJson(role.tabs.map { it.video }))),
            "currentPage" to -1,
        )))
        container.addView(swiper)
        detailView = swiper
        closeDetail.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalEntryRegistry.unregister(ENTRY_NAME)
        // Each module created in onCreateView is invalidated; if no view was ever created, the
        // list is still empty.
        modules.forEach { it.invalidate() }
    }

    /** Keeps the signed-in user (its role) and downloads the role's first-level resources. */
    private class FirstRunLoginPromise(private val roleId: Int, private val modules: List<NativeModule>) : Promise {
        override fun resolve(value: Any?) {
            // value is parsed through toString as {success, msg, data: {serverInfo}}. A false
            // success becomes reject(msg), and a missing data or serverInfo throws from
            // getJSONObject.
            val result = JSONObject(value.toString())
            if (!result.optBoolean("success")) return reject(result.optString("msg"))
            val serverInfo = result.getJSONObject("data").getJSONObject("serverInfo").toString()
            // The user is saved before the download starts, and the log line then reads the role
            // id back from SpUtils.
            MmkvUserRepository().saveCurrentUser(Gson().fromJson(serverInfo, UserInfo::class.java))
            Logger3.i(TAG, "first run: role ${SpUtils.getRoleId()} is the user's")
            modules.filterIsInstance<ResourceDownloadModule>().first().downloadFirstLevelResource(roleId,
                { Logger3.e(TAG, "first-level resource of $roleId failed: ${it.joinToString()}") },
                { Logger3.i(TAG, "first-level resource of $roleId downloaded") })
        }
        override fun reject(message: String) = Logger3.e(TAG, "first run sign-in failed: $message")
        /**
         * The two-argument form is logged as the code and the message joined by a space.
         */
        override fun reject(code: String, message: String) = reject("$code $message")
        override fun reject(throwable: Throwable) = Logger3.e(TAG, "first run sign-in failed", throwable)
    }

    private class LoginPromise : Promise {
        override fun resolve(value: Any?) = Logger3.i(TAG, "login: $value")
        override fun reject(message: String) = Logger3.e(TAG, "login failed: $message")
        override fun reject(code: String, message: String) = Logger3.e(TAG, "login failed: $code $message")
        override fun reject(throwable: Throwable) = Logger3.e(TAG, "login failed", throwable)
    }

    companion object {
        private const val TAG = "RoleSelectionFragment"
        const val ENTRY_NAME = "RoleSelection"
        private const val SURFACE_ID = 1
        private const val LIST_TAG = 11
        private const val DETAIL_TAG = 12

        /**
         * The values are kept in plain fields, set on the new instance before it is attached.
         */
        fun newInstance(rolesJson: String, isH5Open: Boolean, callback: (Boolean) -> Unit) = RoleSelectionFragment().apply {
            this.rolesJson = rolesJson
            this.isH5Open = isH5Open
            this.callback = callback
        }
    }
}
