package io.trtc.tuikit.atomicxcore.api.live

/**
 * Live streaming canvas configuration.
 *
 * @property w Canvas width. Default is 0.
 * @property h Canvas height. Default is 0.
 * @property templateID Template identifier. Default is 600.
 */
data class LiveCanvas(
    var w: Int = 0,
    var h: Int = 0,
    var templateID: Int = 600,
)
