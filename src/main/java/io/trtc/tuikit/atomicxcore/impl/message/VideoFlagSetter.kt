/*
 * Sets the shared BooleanRef to each Boolean it receives, replacing its previous value.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

internal class VideoFlagSetter(val flag: Ref.BooleanRef): Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        flag.element = value
    }
}
