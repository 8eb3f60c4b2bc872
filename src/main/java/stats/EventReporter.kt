package stats

import com.wx.desktop.core.bean.EventActionBean
import app.datastore.SendEventHelper
import logging.Logger3

/**
 * Reports a system event seen by the pendant process (screen on/off...) as an EventActionBean on the
 * EventBus, where the pendant controller forwards it to the script's onEvent.
 */
object EventReporter {
    @JvmStatic
    fun report(from: String, eventFlag: String) {
        Logger3.i("EventReporter", "$from: $eventFlag")
        val bean = EventActionBean()
        bean.eventFlag = eventFlag
        SendEventHelper.sendEventBus(bean)
    }
}
