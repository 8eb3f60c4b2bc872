package color

/**
 * The frame flag that the pendant script sets through Native.setFrameValue (whether the pendant's
 * custom colours are drawn with their frame), kept for the pendant process.
 */
object CustomColors {
    @Volatile
    var frameEnabled: Boolean = false
        private set

    @JvmStatic
    fun setFrameValue(value: Boolean) {
        frameEnabled = value
    }
}
