package bean

/**
 * One "appOn" conversion record of the home screen: how long the open took, why it failed (null when
 * it did not), the launch type, and the enterId/source read from the referer.
 */
data class AppOnBean(
    val appOnDur: Long,
    val failReason: String?,
    val appOnType: Int,
    val enterIdValue: String,
    val source: String?
)
