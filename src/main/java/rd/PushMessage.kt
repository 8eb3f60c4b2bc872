package rd

import org.json.JSONObject

/** A data message of the OPPO push channel: a JSON object whose "type" names what it asks for. */
class PushMessage private constructor(private val json: JSONObject) {
    fun type(): String = json.optString("type")

    companion object {
        /** null when the content is not a JSON object. */
        fun parse(content: String): PushMessage? =
            try { PushMessage(JSONObject(content)) } catch (e: Exception) { null }
    }
}
