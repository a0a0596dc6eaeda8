package io.trtc.tuikit.atomicxcore.impl.common

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * Serializes enums by their `value` field and deserializes them by matching an int `value`,
 * instead of using Java enum names.
 */
 class EnumTypeAdapterFactory : TypeAdapterFactory {

    /**
     * Cast is sound because create() returns this adapter only when the raw type is an enum.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        // Returning null lets Gson fall back to its other adapters for non-enum types.
        if (!raw.isEnum) return null
        val adapter = EnumValueTypeAdapter(raw as Class<out Enum<*>>)
        return adapter as TypeAdapter<T>
    }
}
