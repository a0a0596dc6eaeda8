/*
 * Target languages for translation; value holds the language code, and entries also key
 * TranscriberMessage.translationTexts.
 */
package io.trtc.tuikit.atomicxcore.api.ai

enum class TranslationLanguage(val value: String) {
    CHINESE("zh"),
    ENGLISH("en"),
    VIETNAMESE("vi"),
    JAPANESE("ja"),
    KOREAN("ko"),
    INDONESIAN("id"),
    THAI("th"),
    PORTUGUESE("pt"),
    ARABIC("ar"),
    SPANISH("es"),
    FRENCH("fr"),
    MALAY("ms"),
    GERMAN("de"),
    ITALIAN("it"),
    RUSSIAN("ru");
}
