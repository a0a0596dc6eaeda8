/*
 * Sends every MessageBaseElement type, subclasses included, through one adapter that picks the
 * concrete class from the numeric elementType field. Reading first loads the whole value as a JSON
 * tree, so the field can be found whatever the key order. It then maps the number to a subclass
 * and passes the same tree to Gson's next adapter for that class. Writing asks for the next
 * adapter of the runtime class, so subclass fields are written even when the declared type is the
 * base class. Both paths look up the adapter with getDelegateAdapter and this factory, so the
 * lookup skips this adapter instead of calling it again.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.tencent.imsdk.message.CustomElement
import com.tencent.imsdk.message.FaceElement
import com.tencent.imsdk.message.FileElement
import com.tencent.imsdk.message.GroupTipsElement
import com.tencent.imsdk.message.ImageElement
import com.tencent.imsdk.message.LocationElement
import com.tencent.imsdk.message.MergerElement
import com.tencent.imsdk.message.MessageBaseElement
import com.tencent.imsdk.message.SoundElement
import com.tencent.imsdk.message.TextElement
import com.tencent.imsdk.message.VideoElement

/**
 * MessageBaseElement 的 TypeAdapterFactory
 * 根据 elementType 字段动态选择对应的子类 Adapter
 */
class MessageBaseElementTypeAdapter : TypeAdapterFactory {
    /**
     * 根据 elementType 获取对应的具体类
     */
    private fun getElementClass(elementType: Int): Class<out MessageBaseElement> {
        // Codes 1 to 10 map to the ten subclasses. Any other code falls back to the base class,
        // including the 0 returned when the field is absent.
        return when (elementType) {
            1 -> TextElement::class.java
            2 -> CustomElement::class.java
            3 -> ImageElement::class.java
            4 -> SoundElement::class.java
            5 -> VideoElement::class.java
            6 -> FileElement::class.java
            7 -> LocationElement::class.java
            8 -> FaceElement::class.java
            9 -> GroupTipsElement::class.java
            10 -> MergerElement::class.java
            else -> MessageBaseElement::class.java
        }
    }

    /**
     * 从 JsonObject 中读取 elementType
     */
    private fun getElementType(jsonObject: JsonObject): Int {
        val elementTypeElement = jsonObject.get("elementType")
        return if (elementTypeElement != null && !elementTypeElement.isJsonNull) {
            // asInt takes a JSON number, or a string holding an integer such as "3". For other
            // values, such as an object, it fails.
            elementTypeElement.asInt
        } else {
            0
        }
    }

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson try other factories for any type outside the MessageBaseElement
        // hierarchy.
        if (!MessageBaseElement::class.java.isAssignableFrom(type.rawType)) {
            return null
        }

        // 获取默认的 JsonElement adapter
        val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)

        return object : TypeAdapter<T>() {
            override fun read(reader: JsonReader): T? {
                // 先读取为 JsonElement
                val jsonElement = jsonElementAdapter.read(reader)
                if (jsonElement == null || jsonElement.isJsonNull) {
                    return null
                }

                // asJsonObject fails on an array or a primitive, so only JSON objects can be read
                // here.
                val jsonObject = jsonElement.asJsonObject
                val elementType = getElementType(jsonObject)
                val elementClass = getElementClass(elementType)

                // 使用 delegate 读取具体的子类实例
                val delegate = gson.getDelegateAdapter(
                    this@MessageBaseElementTypeAdapter,
                    TypeToken.get(elementClass)
                )
                // For elementType 3, for example, the tree is read as an ImageElement and returned
                // as T.
                @Suppress("UNCHECKED_CAST")
                return delegate.fromJsonTree(jsonElement) as? T
            }

            override fun write(writer: JsonWriter, value: T?) {
                if (value == null) {
                    writer.nullValue()
                    return
                }

                // 根据实际类型选择正确的 Adapter 进行序列化
                val actualClass = value::class.java
                val delegate = gson.getDelegateAdapter(
                    this@MessageBaseElementTypeAdapter,
                    com.google.gson.reflect.TypeToken.get(actualClass)
                )

                @Suppress("UNCHECKED_CAST")
                val jsonElement = (delegate as TypeAdapter<Any>).toJsonTree(value)
                // The value is turned into a tree first and then written through the plain
                // JsonElement adapter, so the delegate's output reaches the stream as it is.
                jsonElementAdapter.write(writer, jsonElement)
            }
        }
    }
}
