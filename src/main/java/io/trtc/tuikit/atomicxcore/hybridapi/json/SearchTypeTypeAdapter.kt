/*
 * Gson adapter that writes a SearchType as its bare integer value and reads one back from several
 * JSON shapes: a number, a numeric string, or an object whose "value" field holds either. Input
 * that cannot be turned into an int reads as null rather than raising an error, and each branch
 * consumes the current token so the surrounding parse can continue.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import io.trtc.tuikit.atomicxcore.api.search.SearchType

internal class SearchTypeTypeAdapter : TypeAdapter<SearchType>() {
    override fun write(out: JsonWriter, value: SearchType?) {
        if (value == null) {
            out.nullValue()
            return
        }
        out.value(value.value)
    }

    override fun read(`in`: JsonReader): SearchType? {
        return when (`in`.peek()) {
            JsonToken.NUMBER -> SearchType(`in`.nextInt())
            JsonToken.STRING -> {
                val raw = `in`.nextString()
                // A string that isn't an integer, such as "abc" or "2.5", gives null, while "3"
                // gives SearchType(3).
                raw.toIntOrNull()?.let { SearchType(it) }
            }
            JsonToken.BEGIN_OBJECT -> {
                `in`.beginObject()
                var parsedValue: Int? = null
                // Fields other than "value" are skipped, and if "value" appears twice the later
                // one wins, so {"value":1,"value":"4"} reads as 4.
                while (`in`.hasNext()) {
                    val name = `in`.nextName()
                    if (name == "value") {
                        when (`in`.peek()) {
                            JsonToken.NUMBER -> parsedValue = `in`.nextInt()
                            JsonToken.STRING -> parsedValue = `in`.nextString().toIntOrNull()
                            else -> {
                                // A "value" of any other type discards what was parsed so far
                                `in`.skipValue()
                                parsedValue = null
                            }
                        }
                    } else {
                        `in`.skipValue()
                    }
                }
                `in`.endObject()
                // An object with no usable "value" field, such as {} or {"value":true}, reads as
                // null.
                parsedValue?.let { SearchType(it) }
            }
            JsonToken.NULL -> {
                `in`.nextNull()
                null
            }
            else -> {
                // Arrays and booleans are skipped whole and read as null.
                `in`.skipValue()
                null
            }
        }
    }
}
