package listener

/** Called when a watched Spine animation (main or overlay) has finished. */
fun interface SpineEventCallback {
    fun onEvent()
}
