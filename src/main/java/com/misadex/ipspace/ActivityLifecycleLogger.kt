/*
 * Writes a debug log line for each activity lifecycle callback, naming the callback and the
 * activity's simple class name under one fixed tag. Nothing is stored between calls, and the
 * saved-state bundle is neither read nor logged.
 */
package com.misadex.ipspace

import android.app.Activity
import android.app.Application
import android.os.Bundle
import logging.Logger2

class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
        Logger2.log.d(
            tag,
            "onActivityCreated: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger2.log.d(
            tag,
            "onActivityDestroyed: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityPaused(activity: Activity) {
        Logger2.log.d(
            tag,
            "onActivityPaused: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityResumed(activity: Activity) {
        Logger2.log.d(
            tag,
            "onActivityResumed: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        Logger2.log.d(
            tag,
            "onActivitySaveInstanceState: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityStarted(activity: Activity) {
        Logger2.log.d(
            tag,
            "onActivityStarted: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityStopped(activity: Activity) {
        Logger2.log.d(
            tag,
            "onActivityStopped: ${activity::class.java.simpleName}"
        )
    }

    companion object {
        /**
         * Must be called with the Application before any events are logged; each call registers a
         * new instance, so calling it twice logs every event twice.
         */
        fun register(application: Application) {
            application.registerActivityLifecycleCallbacks(
                ActivityLifecycleLogger()
            )
        }

        /**
         * Shared by all seven callbacks, so every lifecycle line can be filtered by this one tag.
         */
        private const val tag = "DesktopActivityLifecycleCallbacks"
    }
}
