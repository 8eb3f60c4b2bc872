package pendant

/**
 * What other processes tell the running pendant (IPendantApi.getPendantInfo): app events and wallpaper
 * visibility, which keep the pendant alive and shown (app.pendant.PendantWatcher).
 */
interface PendantInfo {
    fun onEvent(event: String)

    fun onVisibleChanged(visible: Boolean)
}
