/*
 * Function object that stores each Boolean it is invoked with into the wrapped BooleanRef.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import kotlin.jvm.internal.Ref

internal class BooleanRefSetterLambda(private val flag: Ref.BooleanRef) : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
        flag.element = value
    }
}
