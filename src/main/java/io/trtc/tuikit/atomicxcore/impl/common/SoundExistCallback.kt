/*
 * Writes each existence result into the BooleanRef; later calls overwrite earlier ones.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import kotlin.jvm.internal.Ref

class SoundExistCallback(private val ref: Ref.BooleanRef) : (Boolean) -> Unit {
    override fun invoke(exists: Boolean) {
        ref.element = exists
    }
}
