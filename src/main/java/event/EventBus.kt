package event

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The event bus of one scene (SceneManager.sceneState): listeners by key; [post] calls the listeners of the
 * event's key, in the order they were added, on the posting thread.
 */
class EventBus {
    private val listeners = HashMap<String, CopyOnWriteArrayList<SceneEventListener>>()

    @Synchronized
    fun addListener(key: String, listener: SceneEventListener?) {
        if (listener == null) return
        listeners.getOrPut(key) { CopyOnWriteArrayList() }.add(listener)
    }

    @Synchronized
    fun removeListener(key: String, listener: SceneEventListener?) {
        listeners[key]?.remove(listener)
    }

    fun post(event: SceneEvent) {
        val targets = synchronized(this) { listeners[event.key] } ?: return
        for (listener in targets) {
            listener.onEvent(event)
        }
    }

    @Synchronized
    fun clear() {
        listeners.clear()
    }
}
