package io.trtc.tuikit.atomicxcore.api.view

/**
 * ViewLayer: render layer of a video view.
 */
enum class ViewLayer(val value: Int) {
    /**
     * Foreground layer.
     */
    FOREGROUND(0),

    /**
     * Background layer.
     */
    BACKGROUND(1);

    companion object {
        private val valueMap: Map<Int, ViewLayer> = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): ViewLayer {
            // Unknown values fall back to FOREGROUND instead of throwing, so any integer parses.
            val result = valueMap[value] ?: return FOREGROUND
            return result
        }

    }
}
