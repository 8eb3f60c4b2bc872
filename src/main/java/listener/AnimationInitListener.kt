package listener

/** Called once when the Spine adapter has loaded its animations. */
fun interface AnimationInitListener {
    fun onFinished()
}
