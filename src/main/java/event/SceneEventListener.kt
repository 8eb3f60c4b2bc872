package event

/** A listener of one key of a scene's [EventBus]. */
fun interface SceneEventListener {
    fun onEvent(event: SceneEvent)
}
