/*
 * Lets JavaScript act on native entries registered by name in GlobalEntryRegistry. It can finish
 * the hosting activity, hand render props to an entry, or remove a fragment entry from its
 * activity. Every method goes through getEntryComponent, which looks up the name and casts the
 * entry to the expected type. When the cast succeeds, it runs the action in a coroutine on the
 * module's MainScope, so fragment work happens on the main thread. invalidate cancels that scope,
 * which drops actions that have not run yet.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import androidx.fragment.app.Fragment

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.misadex.ipspace.bathmos.rn_native.logic.base.ReadableMapConsumer
import com.misadex.ipspace.bathmos.rn_native.logic.helper.GlobalEntryRegistry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import logging.Logger3

class FragmentEntryOperationsModule(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext),
    CoroutineScope by MainScope() {

    override fun getName(): String {
        return "FragmentEntryOperations"
    }

    override fun invalidate() {
        super.invalidate()
        cancel()
    }

    @ReactMethod
    fun finishActivity(entryName: String) {
        // Uses the returned component instead of a callback, so finish runs on the calling bridge
        // thread rather than in the main scope. A missing entry or a detached fragment makes this
        // a no-op.
        getEntryComponent<Fragment>(entryName)?.activity?.finish()
    }

    @ReactMethod
    fun onReactAppRendered(entryName: String, props: ReadableMap?) {
        Logger3.instance.d(TAG, "onReactAppRendered: entry=$entryName")
        // An entry that is not a ReadableMapConsumer is logged as missing. props may be null and
        // is passed through unchanged.
        getEntryComponent<ReadableMapConsumer>(entryName) {
            it.accept(props)
        }
    }

    @ReactMethod
    fun removeFromActivity(entryName: String) {
        getEntryComponent<Fragment>(entryName) { f ->
            val activity = f.activity
            if (activity == null) {
                Logger3.instance.e(TAG, "removeFromActivity: $entryName activity is null")
                return@getEntryComponent
            }
            Logger3.instance.d(TAG, "removeFromActivity: $entryName")
            activity.supportFragmentManager
                .beginTransaction()
                .remove(f)
                .commitAllowingStateLoss()
        }
    }

    // Looks up a registered entry by name and runs onExist on it within this module's scope.
    private inline fun <reified T : Any> getEntryComponent(entryName: String, noinline onExist: ((T) -> Unit)? = null): T? {
        val entries = GlobalEntryRegistry.entries
        // This is a safe cast, so an entry that exists but has the wrong type is handled like an
        // absent one. T is reified so the cast can check the real type.
        val component = entries[entryName] as? T
        if (component == null) {
            Logger3.instance.e(TAG, "getEntryComponent: no entry named $entryName, type ${T::class}")
            return null
        } else {
            // onExist runs later on the main thread, not before this method returns. The component
            // is returned immediately either way.
            launch {
                onExist?.invoke(component)
            }
            return component
        }
    }

    companion object {
        private const val TAG = "FragmentEntryOperations"
    }
}
