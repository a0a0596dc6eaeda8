/*
 * Function object that returns a new LiveListStoreImpl each time it is called; instance is one
 * shared factory.
 */
package io.trtc.tuikit.atomicxcore.impl.live

class LiveListStoreFactory : () -> Any {

    companion object {
        val instance = LiveListStoreFactory()
    }

    override fun invoke(): Any {
        return LiveListStoreImpl()
    }
}
