/*
 * Checks SelectionEventEmitter after addEventEmitters has bound it to a context and a view. Each
 * callback should dispatch one event on that context's dispatcher, aimed at the view's id, under a
 * name that eventNameMap maps to the JS callback prop.
 */
package com.misadex.ipspace.bathmos.rn_native

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.Event
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.SelectionEventEmitter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectionEventEmitterTest {

    @Test
    fun dispatchedEventsCarryTheExportedNameAndTheirData() {
        val app = ReactApplicationContext(ApplicationProvider.getApplicationContext())
        val context = ThemedReactContext(app, app, 1)
        val events = mutableListOf<Event<*>>()
        app.eventDispatcher.addListener { events.add(it) }
        // The id 42 should come back as the viewTag of the dispatched events.
        val view = View(context).apply { id = 42 }
        val emitter = SelectionEventEmitter()

        // Binding comes first, because the callbacks need the context's dispatcher and the view's
        // id.
        emitter.addEventEmitters(context, view)
        emitter.onSetRoleBtnClick(7)
        emitter.onVisibleVideoIndexes(listOf(3, 4))

        // Two calls give two events, kept in call order.
        assertEquals(2, events.size)
        assertEquals(42, events[0].viewTag)
        // JS finds the callback prop through the exported map under the dispatched name
        assertEquals(mapOf("registrationName" to "onSetRoleBtnClick"), emitter.eventNameMap[events[0].eventName])
        assertEquals(7, events[0].eventData().getInt("roleId"))
        assertEquals(mapOf("registrationName" to "onVisibleVideoIndexes"), emitter.eventNameMap[events[1].eventName])
        val indexes = events[1].eventData().toHashMap()["indexes"] as com.facebook.react.bridge.ReadableArray
        // The expected values are 3.0 and 4.0 because the array hands its numbers back as Double.
        assertEquals(listOf(3.0, 4.0), indexes.toArrayList())
    }
}
