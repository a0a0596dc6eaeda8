/*
 * Shared Gson that writes null fields and encodes enums through EnumTypeAdapterFactory.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object GsonHolder {
    val gson: Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapterFactory(EnumTypeAdapterFactory())
        .create()
}
