/*
 * Does for the event rule config what BlackListControl does for the blacklist. The base control is
 * built from RemoteConfigManager's event rule config for the app id and test flag.
 * subscribeControl pushes EventRuleEntity lists to the caller on the io scheduler, starting from
 * an empty list. release tears down the base control and then disposes the subscription.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.utils.LoggerConfig

class EventRuleControl(appId: Long, isTest: Boolean) : BaseControl<List<EventRuleEntity>>(
    RemoteConfigManager.getEventRuleConfig(appId, isTest)
) {

    override fun getEntityClass(): Class<*> {
        return EventRuleEntity::class.java
    }

    /**
     * Holds the handle from subscribeControl so release can dispose it.
     */
    private var subscription: Disposable? = null

    override fun release() {
        super.release()
        // Failures while disposing are caught and dropped.
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    fun subscribeControl(subscriber: (List<EventRuleEntity>) -> Unit) {
        subscription = client()
            .from(clientInfo().getConfigCode())
            .defaultValue(emptyList())
            .observableList(EventRuleEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber, { throwable ->
                LoggerConfig.getLogger().d(TAG, "subscribe error: ${throwable.message}")
            })
    }

    companion object {
        private const val TAG = "EventRuleControl"
    }
}
