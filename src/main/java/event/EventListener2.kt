package event

/** A listener of one key of a scene's [EventBus]. */
fun interface EventListener2 {
    fun onEvent(event: ContentDeadEvent)
}
