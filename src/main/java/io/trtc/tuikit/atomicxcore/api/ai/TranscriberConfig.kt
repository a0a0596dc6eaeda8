/*
 * Transcription settings: the source language defaults to CHINESE_ENGLISH, and translation targets
 * default to an empty list.
 */
package io.trtc.tuikit.atomicxcore.api.ai

data class TranscriberConfig(
    var sourceLanguage: SourceLanguage = SourceLanguage.CHINESE_ENGLISH,
    val translationLanguages: MutableList<TranslationLanguage> = mutableListOf<TranslationLanguage>()
)
