/*
 * A hash map from intent action strings to handlers, with a DSL form: "action" { intent -> ... }.
 */
package app.receiver2

import android.content.Intent

class ActionMap : MutableMap<String, (Intent) -> Unit> by hashMapOf() {
    var listener: ((Intent) -> Unit)? = null

    operator fun String.invoke(that: (Intent) -> Unit): ((Intent) -> Unit)? {
        // This returns the previous handler for that action, or null if there was none; a repeated
        // action replaces the earlier handler.
        return put(this, that)
    }

    fun reset() {
        clear()
        listener = null
    }
}
