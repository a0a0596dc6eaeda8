/*
 * Maps CustomMessageInfo to a JSON object with the keys data, description and extensionInfo. The
 * two byte fields are written as plain UTF-8 text, not Base64, because this adapter is registered
 * for the whole type and so handles those fields itself. Reading walks the object key by key and
 * skips unknown keys and values of the wrong type. It then builds the result from whatever it
 * found, leaving missing fields null. Writing emits all three keys every time and uses JSON null
 * for absent values.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.CustomMessageInfo

class CustomMessageInfoTypeAdapter : TypeAdapter<CustomMessageInfo>() {
    private fun readNullableString(reader: JsonReader): String? {
        return when (reader.peek()) {
            com.google.gson.stream.JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            com.google.gson.stream.JsonToken.STRING -> reader.nextString()
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    private fun readUtf8StringAsByteArray(reader: JsonReader): ByteArray? {
        return when (reader.peek()) {
            com.google.gson.stream.JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            com.google.gson.stream.JsonToken.STRING -> {
                val value = reader.nextString()
                // A string becomes its UTF-8 bytes. For example, "hé" gives three bytes: one for h
                // and two for é.
                value.toByteArray(Charsets.UTF_8)
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    private fun writeByteArrayAsUtf8String(writer: JsonWriter, value: ByteArray?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // Bytes read back unchanged only if they are valid UTF-8. When the String constructor
        // decodes them, it replaces any invalid sequence with a substitute character.
        writer.value(String(value, Charsets.UTF_8))
    }

    override fun read(reader: JsonReader): CustomMessageInfo? {
        // A top-level null is consumed before returning, so the reader is left past it.
        if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        var data: ByteArray? = null
        var description: String? = null
        var extensionInfo: ByteArray? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "description" -> description = readNullableString(reader)
                "data" -> data = readUtf8StringAsByteArray(reader)
                "extensionInfo" -> extensionInfo = readUtf8StringAsByteArray(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return CustomMessageInfo(
            data = data,
            description = description,
            extensionInfo = extensionInfo,
        )
    }

    override fun write(writer: JsonWriter, value: CustomMessageInfo?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        writer.beginObject()
        writer.name("data")
        writeByteArrayAsUtf8String(writer, value.data)
        writer.name("description")
        // A null description is written as JSON null, and otherwise the string itself is written.
        value.description?.let(writer::value) ?: writer.nullValue()
        writer.name("extensionInfo")
        writeByteArrayAsUtf8String(writer, value.extensionInfo)
        writer.endObject()
    }
}
