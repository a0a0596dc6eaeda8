/*
 * Callable that stores each Boolean it receives into the wrapped BooleanRef.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import kotlin.jvm.internal.Ref

internal class BooleanRefSetter(private val target: Ref.BooleanRef) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) { target.element = v }
}
