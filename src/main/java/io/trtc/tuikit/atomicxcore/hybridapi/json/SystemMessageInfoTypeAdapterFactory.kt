package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.message.SystemMessageInfo

/**
 * Hands SystemMessageInfo and each of its subclasses to SystemMessageInfoTypeAdapter, which writes
 * and reads them with a "type" tag.
 */
class SystemMessageInfoTypeAdapterFactory : TypeAdapterFactory {
    /**
     * isAssignableFrom also matches every subclass. Any other type returns null, so Gson falls
     * back to its other factories.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (SystemMessageInfo::class.java.isAssignableFrom(type.rawType)) SystemMessageInfoTypeAdapter(gson) as TypeAdapter<T> else null
}
