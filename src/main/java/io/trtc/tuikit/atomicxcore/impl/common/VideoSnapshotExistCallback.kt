/*
 * Records the reported existence flag in the caller's BooleanRef, replacing any previous value.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import kotlin.jvm.internal.Ref

class VideoSnapshotExistCallback(private val ref: Ref.BooleanRef) : (Boolean) -> Unit {
    override fun invoke(exists: Boolean) {
        ref.element = exists
    }
}
