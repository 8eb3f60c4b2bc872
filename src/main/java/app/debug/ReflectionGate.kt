/*
 * Wraps Class.forName behind an on/off check, so callers treat a null result as the gate being
 * closed.
 */
package app.debug

/**
 * 反射访问开关：当前始终关闭，因此 loadClassByName 总是返回 null。
 */
object ReflectionGate {
    @JvmStatic
    fun isEnabled(): Boolean {
        return false
    }

    @JvmStatic
    @Throws(ClassNotFoundException::class)
    fun loadClassByName(className: String): Class<*>? {
        if (!isEnabled()) return null
        return Class.forName(className)
    }
}
