/*
 * Writes each received Boolean into the shared BooleanRef, overwriting what it held.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

internal class ImageFlagSetter(val flag: Ref.BooleanRef): Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        flag.element = value
    }
}
