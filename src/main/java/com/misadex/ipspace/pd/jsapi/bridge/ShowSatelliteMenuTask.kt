/*
 * Parses the click-action and menu-parameter JSON with the shared gson and asks the pendant view
 * to show a satellite menu. Any exception from parsing or display is logged instead of propagating
 * to the caller.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.misadex.ipspace.pd.view.pojo.ClickActionBean
import com.misadex.ipspace.pd.view.pojo.SatelliteMenuParam
import logging.Logger3

internal fun JsViewApi.showSatelliteMenuTask(clickActionBeanJson: String?, pendantType: String, paramsJson: String) {
	Logger3.instance.i(
		"JsViewApi",
		"showSatelliteMenu, bean: $clickActionBeanJson, type: $pendantType, params: $paramsJson"
	)
	try {
		val bean = gson.fromJson(clickActionBeanJson, ClickActionBean::class.java)
		val params = gson.fromJson(paramsJson, SatelliteMenuParam::class.java)
		pendantView?.showSatelliteMenu(bean, pendantType, params)
	} catch (e: Exception) {
		Logger3.instance.e("JsViewApi", "showSatelliteMenu", e)
	}
}
