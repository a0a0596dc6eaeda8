/*
 * One transcribed segment keyed by segmentId, holding speaker, source text and per-language
 * translations; isCompleted starts false.
 */
package io.trtc.tuikit.atomicxcore.api.ai

data class TranscriberMessage(
    val segmentId: String,
    var speakerUserId: String = "",
    var speakerUserName: String = "",
    var sourceText: String = "",
    val translationTexts: MutableMap<TranslationLanguage, String> = mutableMapOf(),
    var timestamp: Long = 0,
    var isCompleted: Boolean = false
)
