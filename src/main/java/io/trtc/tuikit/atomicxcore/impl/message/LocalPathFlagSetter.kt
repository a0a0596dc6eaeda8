/*
 * Stores each Boolean passed in on the shared BooleanRef, replacing the earlier value.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

internal class LocalPathFlagSetter(val flag: Ref.BooleanRef): Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        flag.element = value
    }
}
