package com.wx.desktop.common.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpUtilsTest {
    @Test
    fun roleIdIsKeptInTheStoredUserInfo() {
        // Nothing stored yet: the role id reads 0 and setting it creates no entry.
        SpUtils.setRoleId(4)
        assertEquals(0, SpUtils.getRoleId())

        SpUtils.setUserAppInfo("{\"accountID\":\"\",\"roleID\":3}")
        SpUtils.setRoleId(5)
        assertEquals(5, SpUtils.getRoleId())
        // The empty account id is read, and so saved back, as 0.
        assertEquals("{\"accountID\":0,\"roleID\":5}", SpUtils.getUserAppInfo())
    }
}
