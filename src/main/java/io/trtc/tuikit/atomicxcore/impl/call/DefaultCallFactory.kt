/*
 * Creates a new CallStoreImpl each time it is invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.call

internal object DefaultCallFactory : () -> CallStoreImpl {
    override fun invoke(): CallStoreImpl {
        return CallStoreImpl()
    }
}
