/*
 * Stores a reported existence flag into a shared BooleanRef for the caller.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import kotlin.jvm.internal.Ref

class FileExistCallback(private val ref: Ref.BooleanRef) : (Boolean) -> Unit {
    override fun invoke(exists: Boolean) {
        ref.element = exists
    }
}
