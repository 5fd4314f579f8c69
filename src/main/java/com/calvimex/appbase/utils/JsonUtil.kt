/*
 * Keeps one shared Gson instance and wraps it in static helpers that turn objects into JSON text
 * and parse JSON text back into objects. The Gson instance is built lazily on first use and writes
 * every long value as a JSON string. Both parsing helpers return null for any failure instead of
 * throwing. Serialization writes into a StringWriter through the shared Gson's JsonWriter.
 */
package com.calvimex.appbase.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.LongSerializationPolicy
import com.google.gson.internal.Primitives
import java.io.IOException
import java.io.StringWriter
import java.lang.reflect.Type

object JsonUtil {
    @JvmStatic
    val mGson: Gson by lazy {
        val gsonBuilder = GsonBuilder()
        // Long fields are written as quoted strings, for example 9007199254740993 becomes
        // "9007199254740993".
        gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING)
        gsonBuilder.create()
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return try {
            mGson.fromJson(json, clazz).run {
                // Primitives.wrap maps a primitive class such as int to Integer, because
                // Class.cast on int.class fails for any boxed value.
                var wrapClass: Class<*>? = Primitives.wrap(clazz)
                if (wrapClass == null) wrapClass = clazz
                wrapClass.cast(this) as T
            }
        } catch (e: Throwable) {
            // Any Throwable is turned into null, so callers cannot tell malformed JSON apart from
            // a type mismatch.
            null
        }
    }

    @JvmStatic
    fun toJson(model: Any): String {
        val jsonString = StringWriter()
        try {
            val jsonWriter = mGson.newJsonWriter(jsonString)
            // The runtime class of the model is used, so subclass fields are written too.
            mGson.toJson(model, model.javaClass, jsonWriter)
        } catch (e: IOException) {
            throw JsonIOException(e)
        }
        return jsonString.toString()
    }

    @JvmStatic
    fun <T> fromJson(json: String, type: Type): T? {
        return try {
            // The element type comes from the Type argument, which keeps generic parameters such
            // as List<Foo> that a plain Class would lose.
            mGson.fromJson(json, type)
        } catch (e: Throwable) {
            null
        }
    }

}
