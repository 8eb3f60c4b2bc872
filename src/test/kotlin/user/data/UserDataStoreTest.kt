package user.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each account keeps its own data: a second account does not read the first one's. */
@RunWith(RobolectricTestRunner::class)
class UserDataStoreTest {

    @Test
    fun eachAccountReadsOnlyItsOwnData() {
        UserDataStore("1001").saveData("MEMBER_TYPE", "2")
        assertEquals("", UserDataStore("1002").getData("MEMBER_TYPE"))
        assertEquals("2", UserDataStore("1001").getData("MEMBER_TYPE"))
    }
}
