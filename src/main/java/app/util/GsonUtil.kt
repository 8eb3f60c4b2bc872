package app.util

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import org.json.JSONObject

/** The app's shared Gson instances and JSON helpers. */
object GsonUtil {
    @JvmField
    val gson: Gson = Gson()

    /** Numbers inside untyped values (Map<String, Any>, Any) stay Long where they are whole, else Double. */
    private val numericGson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    @JvmStatic
    fun getNumericGson(): Gson = numericGson

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /** JSON text of [obj], or [default] when it cannot be serialised. */
    @JvmStatic
    @JvmOverloads
    fun toJsonOrDefault(obj: Any?, default: String = ""): String = try {
        gson.toJson(obj)
    } catch (e: Exception) {
        default
    }

    /** The object read from [json], or null when the text is no JSON of that type. */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        null
    }

    /** A JSON object of the bundle's entries (each value as its string form where Gson cannot write it). */
    @JvmStatic
    fun bundleToJson(bundle: Bundle): String {
        val json = JSONObject()
        for (key in bundle.keySet()) {
            @Suppress("DEPRECATION")
            json.put(key, JSONObject.wrap(bundle.get(key)) ?: bundle.get(key).toString())
        }
        return json.toString()
    }

    /** The error reply of a request: {"reqId": reqId, "code": code, "msg": the error's message}. */
    @JvmStatic
    fun buildErrorJson(reqId: String, code: Int, error: Throwable): JSONObject {
        val json = JSONObject()
        json.put("reqId", reqId)
        json.put("code", code)
        json.put("msg", error.message ?: error.javaClass.name)
        return json
    }
}
