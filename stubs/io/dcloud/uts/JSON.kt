// Stand-in for the hybrid-app runtime's io.dcloud.uts.JSON (a script's JSON.stringify / JSON.parse).
package io.dcloud.uts

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.StringReader
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.ConcurrentHashMap

object JSON {
    /**
     * The JSON text of a script value: UTSObject / UTSJSONObject (declared properties, then run-time
     * keys; functions and UTSCallbacks left out), UTSArray and other lists or arrays, io.dcloud.uts.Map
     * and other maps, strings, numbers (whole ones without a fraction, NaN and infinities as null),
     * booleans, enums by name, null. Any other object goes through Gson.
     */
    fun <T> stringify(value: T): String {
        val out = StringBuilder()
        write(out, value)
        return out.toString()
    }

    /** Objects give UTSJSONObject, arrays UTSArray, numbers Int / Long / Double. Invalid text throws. */
    fun parse(text: String): Any? {
        val reader = JsonReader(StringReader(text))
        val value = read(reader)
        if (reader.peek() != JsonToken.END_DOCUMENT) throw IllegalArgumentException("Unexpected text after JSON value")
        return value
    }

    private fun write(out: StringBuilder, value: Any?) {
        when (value) {
            null -> out.append("null")
            is String, is Char -> quote(out, value.toString())
            is Boolean -> out.append(value)
            is Double, is Float -> {
                val d = value.toDouble()
                if (d.isNaN() || d.isInfinite()) out.append("null")
                else if (d == Math.rint(d) && Math.abs(d) < 1e15) out.append(d.toLong())
                else out.append(d)
            }
            is Number -> out.append(value.toString())
            is Enum<*> -> quote(out, value.name)
            is UTSJSONObject -> writeObject(out, value.toMap())
            is UTSObject -> writeObject(out, declaredFields(value.javaClass).mapValues { it.value.get(value) })
            is kotlin.collections.Map<*, *> -> writeObject(out, value)
            is Iterable<*> -> writeArray(out, value)
            is Array<*> -> writeArray(out, value.asList())
            else -> out.append(Gson().toJson(value))
        }
    }

    private fun writeObject(out: StringBuilder, entries: kotlin.collections.Map<*, *>) {
        out.append('{')
        var first = true
        for ((key, v) in entries) {
            if (isFunction(v)) continue
            if (!first) out.append(',')
            first = false
            quote(out, key.toString())
            out.append(':')
            write(out, v)
        }
        out.append('}')
    }

    private fun writeArray(out: StringBuilder, items: Iterable<*>) {
        out.append('[')
        var first = true
        for (item in items) {
            if (!first) out.append(',')
            first = false
            write(out, if (isFunction(item)) null else item)
        }
        out.append(']')
    }

    private fun quote(out: StringBuilder, s: String) {
        out.append('"')
        for (c in s) {
            when (c) {
                '"' -> out.append("\\\"")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                '\b' -> out.append("\\b")
                '\u000C' -> out.append("\\f")
                else -> if (c < ' ' || c == '\u2028' || c == '\u2029') out.append(String.format("\\u%04x", c.code)) else out.append(c)
            }
        }
        out.append('"')
    }

    private fun read(reader: JsonReader): Any? = when (reader.peek()) {
        JsonToken.BEGIN_OBJECT -> {
            val obj = UTSJSONObject()
            reader.beginObject()
            while (reader.hasNext()) obj[reader.nextName()] = read(reader)
            reader.endObject()
            obj
        }
        JsonToken.BEGIN_ARRAY -> {
            val array = UTSArray<Any?>()
            reader.beginArray()
            while (reader.hasNext()) array.add(read(reader))
            reader.endArray()
            array
        }
        JsonToken.STRING -> reader.nextString()
        JsonToken.NUMBER -> {
            val text = reader.nextString()
            text.toIntOrNull() ?: text.toLongOrNull() ?: text.toDouble()
        }
        JsonToken.BOOLEAN -> reader.nextBoolean()
        JsonToken.NULL -> { reader.nextNull(); null }
        else -> throw IllegalArgumentException("Unexpected JSON token " + reader.peek())
    }
}

private val fieldCache = ConcurrentHashMap<Class<*>, LinkedHashMap<String, Field>>()

/**
 * The properties a UTSObject / UTSJSONObject subclass declares (its backing fields, base classes
 * first), less functions, UTSCallbacks and compiler-made fields (captured variables, statics).
 */
internal fun declaredFields(type: Class<*>): LinkedHashMap<String, Field> = fieldCache.getOrPut(type) {
    val chain = ArrayList<Class<*>>()
    var c: Class<*>? = type
    while (c != null && c != UTSObject::class.java && c != UTSJSONObject::class.java && c != Any::class.java) {
        chain.add(0, c)
        c = c.superclass
    }
    val fields = LinkedHashMap<String, Field>()
    for (cls in chain) {
        for (field in cls.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || field.isSynthetic || field.name.contains('$')) continue
            if (Function::class.java.isAssignableFrom(field.type) || UTSCallback::class.java.isAssignableFrom(field.type)) continue
            field.isAccessible = true
            fields[field.name] = field
        }
    }
    fields
}

/** A script function: stringify leaves it out. */
internal fun isFunction(value: Any?): Boolean = value is Function<*> || value is UTSCallback
