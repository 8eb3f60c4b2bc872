/*
 * Checks where coded exceptions place their codes: a server rejection lands in the service range
 * and a third-party SDK error lands in the client range, while the SDK error keeps its own code.
 */
package com.wx.desktop.core.exception

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CodedExceptionTest {
    @Test
    fun serviceRejectShiftsTheServerCodeIntoTheServiceRange() {
        val e = ServiceRejectException(-5, null)
        // With the server code -5, the test expects the code 70005 and an empty message.
        assertEquals(70005, e.code)
        assertEquals("", e.message)
        assertTrue(ServiceCodeMapping.mapper.isServiceCode(e.code))
        assertFalse(ClientCodeMapping.mapper.isClientCode(e.code))
    }

    @Test
    fun thirdSdkErrMapsSdkCodesBothWays() {
        val e = ThirdSdkErr.wrap(12, "pay failed")
        assertEquals(100012, e.code)
        assertEquals(12, e.sdkErrCode)
        assertTrue(ClientCodeMapping.mapper.isClientCode(e.code))
        // With a null input, toErrorCodeOrDefault gives back the default, here 7.
        assertEquals(7, ClientCodeMapping.mapper.toErrorCodeOrDefault(null, 7))
    }
}
