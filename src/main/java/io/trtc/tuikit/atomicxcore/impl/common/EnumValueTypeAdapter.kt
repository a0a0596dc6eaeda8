/*
 * Gson adapter that maps enum constants to their own value field instead of names. Writing emits
 * that field's int or String content, while reading accepts only JSON numbers and matches them
 * against int-valued fields.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.lang.reflect.Field

/**
 * Writes an enum as its declared `value` field (int or string) and reads it back from an int;
 * see [EnumTypeAdapterFactory].
 */
class EnumValueTypeAdapter(
    private val enumClass: Class<out Enum<*>>,
) : TypeAdapter<Enum<*>?>() {

    /**
     * Null when the enum declares no value field, which makes write emit an empty string and read
     * return null.
     */
    private val valueField: Field? = try {
        enumClass.getDeclaredField("value").apply { isAccessible = true }
    } catch (_: NoSuchFieldException) {
        null
    }
    /**
     * Matches only the primitive int type, so a boxed Integer field leaves both flags false.
     */
    private val intValued: Boolean = valueField?.type == Int::class.javaPrimitiveType
    private val stringValued: Boolean = valueField?.type == String::class.java

    override fun write(out: JsonWriter, enumValue: Enum<*>?) {
        if (enumValue == null) {
            out.nullValue()
            return
        }
        val field = valueField
        if (field != null) {
            val raw = field.get(enumValue)
            when {
                intValued && raw is Int -> out.value(raw)
                stringValued && raw is String -> out.value(raw)
                else -> out.value("")
            }
        } else {
            out.value("")
        }
    }

    override fun read(reader: JsonReader): Enum<*>? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val constants = enumClass.enumConstants ?: return null
        // Any non-number token, strings included, is consumed by skipValue so the reader stays in
        // step, and yields null.
        return when (reader.peek()) {
            JsonToken.NUMBER -> {
                val incoming = reader.nextInt()
                val field = valueField
                if (field == null || !intValued) {
                    null
                } else {
                    // Picks the first constant whose value equals the number: incoming 2 returns
                    // the constant with value 2, and an unmatched number gives null.
                    constants.firstOrNull { constant ->
                        val rv = field.get(constant)
                        rv is Int && rv == incoming
                    }
                }
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }
}
