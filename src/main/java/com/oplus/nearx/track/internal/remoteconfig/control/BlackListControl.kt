/*
 * Ties the event blacklist cloud config, chosen by app id and test flag, to a subscriber callback.
 * subscribeControl observes the config code on the io scheduler and delivers each list, starting
 * from an empty default. Errors are only logged. release stops the base control and then disposes
 * the stored subscription.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.heytap.nearx.cloudconfig.observable.Disposable
import com.heytap.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.LoggerConfig

class BlackListControl(appId: Long, isTest: Boolean) :
    BaseControl<List<EventBlackEntity>>(RemoteConfigManager.getBlackListConfig(appId, isTest)) {
    override fun getEntityClass(): Class<*> {
        return EventBlackEntity::class.java
    }

    companion object {
        private const val TAG = "BlackListControl"
    }


    /**
     * Set by subscribeControl and cleared by release.
     */
    private var subscription: Disposable? = null

    /**
     * Releases the base control first. Any exception from dispose is swallowed by runCatching.
     */
    override fun release() {
        super.release()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Each call stores the new subscription in the field.
     */
    fun subscribeControl(subscriber: (List<EventBlackEntity>) -> Unit) {
        subscription = client()
            .from(clientInfo().getConfigCode())
            .defaultValue(emptyList())
            .observableList(EventBlackEntity::class.java)
            .subscribeOn(Scheduler.io())
            .subscribe(subscriber, { throwable ->
                LoggerConfig.getLogger().d(TAG, "subscribe error: ${throwable.message}")
            })
    }
}
