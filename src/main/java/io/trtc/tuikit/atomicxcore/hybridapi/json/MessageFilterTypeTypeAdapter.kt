/*
 * Reads a MessageFilterType from an integer given in one of three shapes: a JSON number, a numeric
 * string, or an object with a value key. It always writes the filter back as a bare number. Any
 * other input gives null, including non-numeric strings, arrays and booleans. In that case the
 * token is still consumed or skipped, so the stream stays in step.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.message.MessageFilterType

class MessageFilterTypeTypeAdapter : TypeAdapter<MessageFilterType>() {
    override fun read(reader: JsonReader): MessageFilterType? {
        return when (reader.peek()) {
            com.google.gson.stream.JsonToken.NUMBER -> {
                // nextInt accepts only whole numbers in the Int range. A value such as 1.5 or
                // 3000000000 makes it throw instead of returning null.
                MessageFilterType(reader.nextInt())
            }
            com.google.gson.stream.JsonToken.STRING -> {
                // A string such as "12" gives MessageFilterType(12), while "abc" or "1.5" gives
                // null.
                reader.nextString().toIntOrNull()?.let(::MessageFilterType)
            }
            com.google.gson.stream.JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            com.google.gson.stream.JsonToken.BEGIN_OBJECT -> {
                var value: Int? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "value" -> {
                            when (reader.peek()) {
                                com.google.gson.stream.JsonToken.NUMBER -> {
                                    value = reader.nextInt()
                                }
                                com.google.gson.stream.JsonToken.STRING -> {
                                    value = reader.nextString().toIntOrNull()
                                }
                                else -> {
                                    reader.skipValue()
                                    value = null
                                }
                            }
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // If value appears more than once, the last one wins. A missing or non-numeric
                // value gives null; for example, {"value":"x"} returns null.
                value?.let(::MessageFilterType)
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    override fun write(writer: JsonWriter, value: MessageFilterType?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        // Only the inner Int is written, so an object input such as {"value":3} comes back out as
        // 3.
        writer.value(value.value)
    }
}
