package listener

/** The action a satellite sub-menu button runs when the menu opens or closes. */
fun interface ActionButtonBuilder {
    fun run()
}
