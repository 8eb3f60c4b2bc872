/*
 * Keeps a main-thread coroutine scope and a list of Rx disposables for a web page's script bridge.
 * Each call to addDisposable first drops entries that are already disposed, so the list does not
 * grow with finished work. destroy disposes every tracked entry, empties the list and then cancels
 * the scope.
 */
package com.wx.desktop.bathmos.ui.webview

import android.os.Build
import app.AppContext
import com.wx.desktop.bathmos.logic.observer.JsBridge
import com.wx.desktop.bathmos.ui.fragment.WebFragmentHost
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import logging.Logger

open class BathWebInterface(
    val app : AppContext,
    val jsApi : JsBridge,
    val fragment : WebFragmentHost
) {
    /**
     * destroy cancels this scope, so coroutines launched from it after destroy do not run.
     */
    protected val scope: CoroutineScope = MainScope()
    private val disposables by lazy {
        LinkedList<Disposable>()
    }
    private fun clearDisposables() {
        disposables?.run {
            this.forEach { it.dispose() }
            clear()
        }
    }
    open fun destroy() {
        Logger.d("BathWebInterface", "destroy: ")
        clearDisposables()
        try {
            if (scope.isActive) {
                scope.cancel()
            }
        }catch(ignored:Throwable) {
        }
    }
    fun addDisposable(disposable: Disposable) {
        // Drop already disposed entries before adding the new one.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            disposables?.removeIf { it.isDisposed }
        }else{
            // Older platform levels lack Collection.removeIf, so the same pruning is done by
            // removing through an explicit iterator.
            disposables?.run { with(iterator()) { while (hasNext()){ if (next().isDisposed) remove()} } }
        }
        disposables?.run { add(disposable) }
    }
}
