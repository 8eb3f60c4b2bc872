/*
 * Shows a bubble, dialog, prop view or prompt on the pendant view, chosen by the integer box type,
 * then tracks the show event on the manager's coroutine scope. Types 1, 2, 3 and 6 send the view's
 * (id, msg) result to the pendant controller's native callback under listenerId.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.misadex.ipspace.pd.view.pojo.BoxBean
import com.misadex.ipspace.pd.view.pojo.TextBubble
import com.misadex.ipspace.pd.view.widget.PendantView
import com.google.gson.Gson
import kotlinx.coroutines.launch
import logging.Logger3

internal fun JsViewApi.showBubbleTask(boxBeanJson: String, boxType: Int, publicImageResPath: String, listenerId: String) {
	Logger3.instance.d("JsViewApi", "showBubble json=$boxBeanJson, type=$boxType, path=$publicImageResPath")
	when (boxType) {
		1 -> {
			val textBubble = Gson().fromJson(boxBeanJson, TextBubble::class.java)
			pendantView?.showTextBubble(textBubble, publicImageResPath) { id, msg ->
				manager.pendantController?.invokeNativeCallback(listenerId, id, msg)
			}
		}
		// Type 6 hands over the raw JSON without parsing it.
		6 -> {
			pendantView?.showUniversalDialog(boxBeanJson) { id, msg ->
				manager.pendantController?.invokeNativeCallback(listenerId, id, msg)
			}
		}
		else -> {
			// Every type except 1 and 6 parses as BoxBean. An unknown type is logged with
			// boxBean.boxType from the JSON, not with the boxType argument.
			val boxBean = Gson().fromJson(boxBeanJson, BoxBean::class.java)
			when (boxType) {
				2, 3 -> {
					pendantView?.showBoxDialog(boxBean, publicImageResPath) { id, msg ->
						manager.pendantController?.invokeNativeCallback(listenerId, id, msg)
					}
				}
				4 -> {
					pendantView?.showPropView(boxBean)
				}
				5 -> {
					pendantView?.showPromptDialog(boxBean.txt, PendantView.MODE_FIRST, PendantView.MODE_SECOND)
				}
				else -> Logger3.instance.e("JsViewApi", "showBubbleByType: unknown type=${boxBean.boxType}")
			}
		}
	}
	// This is reached for every type, unknown ones and a null pendantView included, unless JSON
	// parsing throws first.
	manager.coroutineScope.launch {
		trackBubbleShowEvent(boxBeanJson)
	}
}
