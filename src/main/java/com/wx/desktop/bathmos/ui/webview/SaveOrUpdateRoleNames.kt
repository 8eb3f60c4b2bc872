/*
 * Stores role name info through the repository created by the app initializer.
 */
package com.wx.desktop.bathmos.ui.webview

import com.wx.desktop.core.util.ContextUtil

internal fun BathMosWebInterface.saveOrUpdateRoleNamesTask(info: String) {
    ContextUtil.getInitializer().createRoleNameRepo().saveOrUpdate(info)
}
