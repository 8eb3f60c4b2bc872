package com.wx.support.actor

import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.app.data.model.UserInfo
import com.wx.desktop.core.httpapi.model.RoleChangePlan
import com.wx.desktop.core.util.ContextUtil
import envconfig.EnvConfigModule
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import user.data.MmkvUserRepository

/**
 * The role-change manager of the main process: a role trial that runs out gives the user back the
 * role the trial replaced (the change is reported to the server, served here).
 */
@RunWith(RobolectricTestRunner::class)
class RoleChangeMgrImplTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.enqueue(MockResponse().setBody("""{"code":0,"data":true}"""))
        server.start()
        System.setProperty(EnvConfigModule.SERVER_SETTING, server.url("/").toString())
    }

    @After
    fun tearDown() {
        ContextUtil.getApp().getRoleChangeMgr().quit()
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
        server.shutdown()
    }

    @Test
    fun expiredTrialRestoresThePreviousRole() {
        MmkvUserRepository().saveCurrentUser(UserInfo(1L).apply { roleID = 10001 })
        val mgr = ContextUtil.getApp().getRoleChangeMgr()
        val expireTs = System.currentTimeMillis() / 1000 + 3
        mgr.startRoleTrial("""{"roleId":10005,"type":2,"expireTs":$expireTs}""").blockingAwait()
        SpUtils.setRoleId(10005) // the home applies the trial role
        assertNotNull(mgr.getChangeRoleRepo().findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL))

        // the timer armed for the trial's end restores the role
        val end = System.currentTimeMillis() + 10_000
        while (SpUtils.getRoleId() != 10001 && System.currentTimeMillis() < end) Thread.sleep(50)

        assertEquals(10001, SpUtils.getRoleId())
        assertNull(mgr.getChangeRoleRepo().findPlanByType(RoleChangePlan.TYPE_ROLE_TRIAL))
    }
}
