package io.trtc.tuikit.atomicxcore.hybridapi.json

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * 通用的枚举 TypeAdapter
 * 用于处理带有 value 字段的枚举类型，支持 Int 和 String 两种类型的 value
 * 序列化时输出 value，反序列化时从 value 解析
 * 支持运行时类型转换，自动识别 value 字段的类型（Int 或 String）
 */
internal class EnumTypeAdapter<T : Enum<*>>(private val enumClass: Class<T>) : TypeAdapter<T>() {
    // 通过反射获取 value 字段
    private val valueField: java.lang.reflect.Field? = try {
        // Only a field declared directly on the enum class is found; without it, reads fall back
        // to names and writes emit an empty string.
        enumClass.getDeclaredField("value").apply { isAccessible = true }
    } catch (e: NoSuchFieldException) {
        null
    }

    // 判断 value 字段的类型
    private val isIntValue: Boolean = valueField?.type == Int::class.javaPrimitiveType
    private val isLongValue: Boolean = valueField?.type == Long::class.javaPrimitiveType
    /**
     * Int is compared with the primitive type, so a boxed Integer field matches neither flag.
     */
    private val isStringValue: Boolean = valueField?.type == String::class.java

    override fun read(reader: JsonReader): T? {
        // 检查是否为 null
        if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        // The second peek is needed because the null case above has already consumed its token
        // only when it matched.
        val enumConstants = enumClass.enumConstants ?: return null

        // 根据 JSON 值类型选择解析方式
        return when (reader.peek()) {
            // nextInt fails on non-integral numbers such as 1.5, and that exception propagates out
            // of read.
            com.google.gson.stream.JsonToken.NUMBER -> {
                // 从 Int 类型的 value 解析
                val value = reader.nextLong()
                if (valueField != null && (isIntValue || isLongValue)) {
                    enumConstants.find { enum ->
                        val enumValue = (valueField.get(enum) as? Number)?.toLong()
                        enumValue != null && enumValue == value
                    }
                } else {
                    null
                }
            }
            // A numeric string such as "2" matches an Int value 2; any unmatched string is then
            // tried as the constant's name, e.g. "TEXT".
            com.google.gson.stream.JsonToken.STRING -> {
                val value = reader.nextString()
                // 优先从 value 字段解析
                val matched = if (valueField != null) {
                    if (isStringValue) {
                        // 字段是 String 类型，直接匹配
                        enumConstants.find { enum ->
                            val enumValue = valueField.get(enum) as? String
                            enumValue != null && enumValue == value
                        }
                    } else if (isIntValue || isLongValue) {
                        // 字段是 Int 类型，需要将 String 转换为 Int
                        val intValue = value.toLongOrNull()
                        if (intValue != null) {
                            enumConstants.find { enum ->
                                val enumValue = (valueField.get(enum) as? Number)?.toLong()
                                enumValue != null && enumValue == intValue
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    null
                }
                // 未匹配到 value 时，从枚举名称解析
                matched ?: enumConstants.find { enum -> enum.name == value }
            }
            else -> {
                // 跳过其他类型，返回 null
                reader.skipValue()
                null
            }
        }
    }

    /**
     * Writing emits the value field (Int, Long or String), or the name for enums without one, which
     * reads back through the name fallback.
     */
    override fun write(writer: JsonWriter, value: T?) {
        if (value == null) {
            writer.nullValue()
        } else {
            // 序列化 value 字段
            if (valueField != null) {
                val enumValue = valueField.get(value)
                when {
                    isIntValue && enumValue is Int -> writer.value(enumValue)
                    isLongValue && enumValue is Long -> writer.value(enumValue)
                    isStringValue && enumValue is String -> writer.value(enumValue)
                    else -> writer.value("")
                }
            } else {
                writer.value(value.name)
            }
        }
    }
}

/**
 * Hands every enum type (and a constant's own subclass) to [EnumTypeAdapter].
 */
internal class EnumTypeAdapterFactory : TypeAdapterFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        if (!Enum::class.java.isAssignableFrom(raw) || raw == Enum::class.java) return null
        val enumClass = if (raw.isEnum) raw else raw.superclass
        return EnumTypeAdapter(enumClass as Class<Enum<*>>) as TypeAdapter<T>
    }
}
