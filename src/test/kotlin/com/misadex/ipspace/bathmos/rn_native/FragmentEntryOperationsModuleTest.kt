package com.misadex.ipspace.bathmos.rn_native

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.ReactApplicationContext
import com.misadex.ipspace.bathmos.rn_native.logic.helper.GlobalEntryRegistry
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.FragmentEntryOperationsModule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentEntryOperationsModuleTest {

    @Test
    fun removeFromActivity_removesTheRegisteredEntryFragment() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "entry").commitNow()
        GlobalEntryRegistry.register("RoleSelection", fragment)
        val module = FragmentEntryOperationsModule(ReactApplicationContext(ApplicationProvider.getApplicationContext()))

        module.removeFromActivity("RoleSelection")
        module.removeFromActivity("NoSuchEntry")
        module.finishActivity("RoleSelection")
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(activity.supportFragmentManager.findFragmentByTag("entry"))
        assertFalse(fragment.isAdded)
        assertTrue(activity.isFinishing)
        GlobalEntryRegistry.unregister("RoleSelection")
    }
}
