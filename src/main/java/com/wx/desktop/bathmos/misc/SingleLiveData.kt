/*
 * Delivers each value set through setValue to at most one observer callback: setting raises a
 * shared pending flag, and the wrapped observer forwards a value only if it atomically clears that
 * flag.
 */
package com.wx.desktop.bathmos.misc

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveData<T> : MutableLiveData<T>() {
  private val pending = AtomicBoolean(false)

  @MainThread
  override fun setValue(value: T) {
    pending.set(true)
    super.setValue(value)
  }

  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
    super.observe(owner) { value ->
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(value)
      }
    }
  }
}
