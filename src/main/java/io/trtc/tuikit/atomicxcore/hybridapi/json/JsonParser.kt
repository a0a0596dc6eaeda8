package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.trtc.tuikit.atomicxcore.api.message.CustomMessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageFilterType
import io.trtc.tuikit.atomicxcore.api.search.SearchType

/**
 * 共享的 Gson 实例
 * 统一配置，避免每次调用都创建新实例
 */
val sharedGson: Gson = GsonBuilder()
    .serializeNulls()
    .registerTypeHierarchyAdapter(ByteArray::class.java, ByteArrayTypeAdapter())
    .registerTypeAdapterFactory(EnumTypeAdapterFactory())
    .registerTypeAdapterFactory(SystemMessageInfoTypeAdapterFactory())
    .registerTypeAdapterFactory(MessageBaseElementTypeAdapter()) // 支持 MessageBaseElement 的子类
    .registerTypeAdapter(CustomMessageInfo::class.java, CustomMessageInfoTypeAdapter())
    .registerTypeAdapter(MessageFilterType::class.java, MessageFilterTypeTypeAdapter())
    .registerTypeAdapter(SearchType::class.java, SearchTypeTypeAdapter())
    .create()

/**
 * 统一的 JSON 解析函数
 * 使用 reified + inline 实现类型安全的泛型解析
 *
 * @param gson Gson 实例，默认使用共享实例
 * @return 解析后的对象，失败时返回 null
 */
inline fun <reified T> String.fromJson(gson: Gson = sharedGson): T? {
    // Any parse failure, including a type mismatch, yields null instead of throwing. Generic
    // arguments of T are erased, so List<X> parses with untyped elements.
    return try {
        gson.fromJson(this, T::class.java)
    } catch (e: Exception) {
        null
    }
}

/**
 * 统一的 JSON 序列化函数
 * 使用泛型扩展函数，确保类型安全
 *
 * @param gson Gson 实例，默认使用共享实例
 * @return JSON 字符串
 */
fun <T> T.toJson(gson: Gson = sharedGson): String {
    // Null fields are written as JSON null because the shared instance uses serializeNulls.
    return gson.toJson(this)
}
