package listener

/** Called when a pendant bubble/box closes, with its showId and how long it was shown (ms). */
fun interface BubbleActionListener {
    fun onAction(showId: Int, duration: Long)
}
