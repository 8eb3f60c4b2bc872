/*
 * Reads the env config with and without the server system property set, and checks the derived
 * URLs and the debug flag.
 */
package envconfig

import app.config2.EnvConfig
import app.config2.EnvKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import router.Router

/**
 * The env config is found by route through the app context that DesktopApplication sets up, and
 * takes the server address from the setting "ipspace.server".
 */
@RunWith(RobolectricTestRunner::class)
class EnvConfigModuleTest {

    @After
    fun tearDown() {
        // System properties outlive a test in this JVM, so the setting is cleared for the next
        // test.
        System.clearProperty(EnvConfigModule.SERVER_SETTING)
    }

    @Test
    fun serverSettingGivesEveryAddress() {
        System.setProperty(EnvConfigModule.SERVER_SETTING, "http://localhost:8123")
        val env = EnvConfig.get()
        assertTrue(env.isDebugEnv)
        // Each address appends a path to the setting: '/' for the API, '/h5/' for H5 and '/log/'
        // for logs.
        assertEquals("http://localhost:8123/", env.apiBaseUrl)
        assertEquals("http://localhost:8123/h5/", env.h5Url)
        assertEquals("http://localhost:8123/log/", env.logUrl)
    }

    @Test
    fun withoutSettingTheReleaseServerIsUsed() {
        val env = Router.getInstance().getService(EnvKeys.ENV).invoke() as EnvConfig
        assertFalse(env.isDebugEnv)
        assertTrue(env.h5Url.startsWith(env.apiBaseUrl))
        // A route with no registered target navigates to null.
        assertNull(Router.getInstance().build("/no/such_route").navigation())
    }
}
