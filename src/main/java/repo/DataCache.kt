package repo

import com.wx.desktop.core.app.data.model.UserInfo

/**
 * The signed-in user kept on this device.
 */
interface DataCache {
    val currentUser: UserInfo
}
