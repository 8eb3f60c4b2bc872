// Stand-in for the theme-store plugin SDK (s4.Callback): result callback of a theme call.
package s4

fun interface Callback<T> {
    fun onResult(result: T)
}
