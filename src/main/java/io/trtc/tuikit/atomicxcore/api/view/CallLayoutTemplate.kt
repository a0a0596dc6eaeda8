package io.trtc.tuikit.atomicxcore.api.view

/**
 * Call layout template types.
 *
 * Float is only available when there is at most one invitee. Unknown values parse to Grid.
 */
enum class CallLayoutTemplate(val value: Int) {

    /**
     * Float mode
     */
    Float(0),

    /**
     * Grid mode
     */
    Grid(1),

    /**
     * Picture-in-picture mode
     */
    Pip(2);

    companion object {
        /**
         * Built once from the enum constants; the codes are unique, so associateBy loses no entry.
         */
        private val valueMap = values().associateBy { it.value }

        @JvmStatic
        fun parse(value: Int): CallLayoutTemplate {
            // Any unknown code, such as 7, falls back to Grid, the layout that allows any number
            // of invitees.
            return valueMap[value] ?: Grid
        }
    }
}
