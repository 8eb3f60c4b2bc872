package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonUtilTest {
    @Test
    fun errorJsonCarriesRequestCodeAndMessage() {
        val json = GsonUtil.buildErrorJson("req-7", -1, IllegalStateException("timeout"))
        assertEquals("req-7", json.getString("reqId"))
        assertEquals(-1, json.getInt("code"))
        assertEquals("timeout", json.getString("msg"))
        // Text that is no JSON of the type reads as null, as the callers expect.
        assertNull(GsonUtil.fromJson("{not json", Map::class.java))
    }
}
