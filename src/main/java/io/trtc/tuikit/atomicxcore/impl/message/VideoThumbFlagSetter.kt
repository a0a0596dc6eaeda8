/*
 * Writes each Boolean it is given into the shared BooleanRef, replacing the former value.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

internal class VideoThumbFlagSetter(val flag: Ref.BooleanRef): Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        flag.element = value
    }
}
