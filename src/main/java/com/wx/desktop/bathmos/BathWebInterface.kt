/*
 * Ties Rx subscriptions and a main-thread coroutine scope to the lifetime of a web interface bound
 * to a bath web fragment. Callers register subscriptions through addDisposable, which also prunes
 * entries already disposed so the list does not grow. onDestroy disposes every tracked
 * subscription, empties the list, then cancels the scope, and logs instead of throwing if the
 * cancel fails.
 */
package com.wx.desktop.bathmos

import android.os.Build
import com.wx.desktop.bathmos.observer.BathJsApi
import com.wx.desktop.bathmos.web.BathWebFragment
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import logging.Logger3
import app.AppContext as App

open class BathWebInterface(
    val app: App,
    val jsApi: BathJsApi,
    val fragment: BathWebFragment,
) {

    /**
     * 本接口使用的协程作用域，销毁时直接 cancel
     */
    protected val coroutineScope = MainScope()
    private val disposables: LinkedList<Disposable> by lazy { LinkedList() }

    protected val isAutoDisposeEnabled: Boolean
        get() = true

    open fun onDestroy() {
        disposeAll()
        try {
            // Errors from cancel are caught so a subclass override that calls super.onDestroy
            // still runs its own cleanup.
            coroutineScope.cancel()
        } catch (e: Throwable) {
            Logger3.e("BathWebInterface", "destroy: ", e)
        }
    }

    private fun disposeAll() {
        disposables.iterator().forEach {
            it.dispose()
        }
        disposables.clear()
    }

    fun addDisposable(disposable: Disposable) {
        // drop already disposed entries before adding the new one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disposables.removeIf { it.isDisposed }
        } else {
            // Collection.removeIf is only available from API 24 (N), so older devices remove
            // entries through the iterator.
            val iter = disposables.iterator()
            while (iter.hasNext()) {
                if (iter.next().isDisposed) iter.remove()
            }
        }
        disposables.add(disposable)
    }
}
