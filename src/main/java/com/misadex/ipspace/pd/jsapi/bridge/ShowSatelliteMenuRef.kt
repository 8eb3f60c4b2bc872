/*
 * Function object that passes the nullable menu items JSON, then the action and special menu JSON,
 * to its receiver's showSatelliteMenu.
 */
package com.misadex.ipspace.pd.jsapi.bridge

private class ShowSatelliteMenuRef(private val receiver: JsViewApi) : Function3<String?, String, String, Unit> {
  override fun invoke(menuItemsJson: String?, actionMenuDataJson: String, specialMenuDataJson: String) {
    receiver.showSatelliteMenu(menuItemsJson, actionMenuDataJson, specialMenuDataJson)
  }
}
