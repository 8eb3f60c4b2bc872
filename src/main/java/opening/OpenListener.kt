package opening

/** Told by [com.wx.open.deeplink.DeepLinkHandler] when a deep link cannot be read. */
interface OpenListener {
    fun onError(errMsg: String)
}
