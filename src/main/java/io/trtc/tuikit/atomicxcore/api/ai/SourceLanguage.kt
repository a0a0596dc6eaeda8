/*
 * Input languages for transcription, each carrying its string code in value.
 */
package io.trtc.tuikit.atomicxcore.api.ai

enum class SourceLanguage(val value: String) {
    CHINESE_ENGLISH("zh_en"),
    CHINESE("zh"),
    ENGLISH("en");
}
