package listener

/** Called when a pendant Spine animation has played to its end, with the animation's name. */
fun interface AnimationCallback {
    fun onComplete(animationName: String)
}
