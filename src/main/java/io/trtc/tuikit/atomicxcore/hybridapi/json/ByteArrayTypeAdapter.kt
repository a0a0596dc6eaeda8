/*
 * Converts byte arrays to and from JSON strings in Base64 without line breaks, and maps JSON null
 * to null in both directions. Reading never throws on bad input. A malformed Base64 string gives
 * null. A token that is not a string also gives null, and its value is skipped first so the reader
 * moves on to the next token.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import android.util.Base64
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * ByteArray 的 Gson TypeAdapter
 * 将 ByteArray 序列化为 Base64 字符串，反序列化时从 Base64 字符串解析
 */
internal class ByteArrayTypeAdapter : TypeAdapter<ByteArray>() {
    override fun read(reader: JsonReader): ByteArray? {
        return when (reader.peek()) {
            com.google.gson.stream.JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            com.google.gson.stream.JsonToken.STRING -> {
                // 从 Base64 字符串解析
                val base64String = reader.nextString()
                try {
                    Base64.decode(base64String, Base64.NO_WRAP)
                } catch (e: Exception) {
                    // 如果 Base64 解析失败，返回 null
                    null
                }
            }
            else -> {
                // 跳过其他类型，返回 null
                reader.skipValue()
                null
            }
        }
    }

    override fun write(writer: JsonWriter, value: ByteArray?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // 将 ByteArray 转换为 Base64 字符串
            val base64String = Base64.encodeToString(value, Base64.NO_WRAP)
            // NO_WRAP gives one unbroken string. For example, the bytes 1, 2, 3 are written as
            // "AQID".
            writer.value(base64String)
        }
    }
}
