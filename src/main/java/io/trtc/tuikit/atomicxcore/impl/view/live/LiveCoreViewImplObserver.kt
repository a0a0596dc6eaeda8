/*
 * Holds the registrations a deprecated live core view needs: a room observer, connection and
 * battle manager adapters, and a guest listener. attach adds them to the shared room engine and to
 * the room's CoGuestStore, and detach removes them. onLiveIdChanged and onLiveStopped track which
 * room is attached, so switching lives detaches the old room before attaching the new one.
 * Observers and the view are held weakly, and the forEach helpers call the live observers and drop
 * the cleared ones.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.impl.room.TUIRoomEngineImpl
import io.trtc.tuikit.atomicxcore.api.live.CoGuestStore
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.api.view.LogFactory
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

internal class LiveCoreViewImplObserver {

    internal val logger = LogFactory.createLogger("LiveCoreViewImplObserverDeprecated", "file", "AtomicXCore-Live", "LiveCoreViewImplObserverDeprecated")

    /**
     * This is the identity hash, used only to tag log lines, and it need not be unique.
     */
    internal val instanceId: Int = hashCode()

    /**
     * Held weakly so this object does not keep the view alive. Every get() may return null.
     */
    internal var viewRef: WeakReference<LiveCoreViewDeprecated?> = WeakReference(null)

    /**
     * Copy-on-write lists let callbacks add or remove observers while a loop walks a snapshot.
     */
    internal val connectionObservers = CopyOnWriteArrayList<WeakReference<LiveCoreViewDefine.ConnectionObserver>>()
    internal val battleObservers = CopyOnWriteArrayList<WeakReference<LiveCoreViewDefine.BattleObserver>>()

    internal val guestListener = GuestConnectionListener(this)

    internal val roomObserver = ConnectionRoomObserver(this)

    internal val connectionManagerObserver = ConnectionObserverAdapter(this)

    internal val battleManagerObserver = BattleObserverAdapter(this)

    internal fun attach(roomId: String) {
        val engine = TUIRoomEngineImpl.sharedInstance()
        engine.addObserver(roomObserver)
        engine.getLiveConnectionManager().addObserver(connectionManagerObserver)
        engine.getLiveBattleManager().addObserver(battleManagerObserver)
        // The store is looked up by roomId, so detach must get the same id to remove the listener
        // from the same store.
        val store = LiveStoreFactory.instance.getStore<CoGuestStore>(roomId)
        store.addGuestListener(guestListener)
    }

    internal fun detach(roomId: String) {
        val engine = TUIRoomEngineImpl.sharedInstance()
        engine.removeObserver(roomObserver)
        engine.getLiveConnectionManager().removeObserver(connectionManagerObserver)
        engine.getLiveBattleManager().removeObserver(battleManagerObserver)
        val store = LiveStoreFactory.instance.getStore<CoGuestStore>(roomId)
        store.removeGuestListener(guestListener)
    }

    /** The live attached to, "" when none. */
    private var attachedRoomId = ""

    /** The view starts or joins roomId: registrations move there from the live before. */
    internal fun onLiveIdChanged(roomId: String) {
        // Moving from live "A" to "B" runs detach("A"), then attach("B"), then records "B". With
        // nothing attached, the detach is skipped.
        onLiveStopped(attachedRoomId)
        attach(roomId)
        attachedRoomId = roomId
    }

    /** The view's live ended, was left or failed to start: its registrations are removed. */
    internal fun onLiveStopped(roomId: String) {
        // An empty id means nothing is attached, so there is nothing to remove.
        if (roomId.isNotEmpty()) {
            detach(roomId)
        }
        attachedRoomId = ""
    }

    internal fun forEachConnectionObserver(callback: (LiveCoreViewDefine.ConnectionObserver) -> Unit) {
        // Cleared references are gathered and removed in one removeAll after the loop.
        val staleRefs = mutableListOf<WeakReference<LiveCoreViewDefine.ConnectionObserver>>()
        for (ref in connectionObservers) {
            val observer = ref.get()
            if (observer != null) {
                callback(observer)
            } else {
                staleRefs.add(ref)
            }
        }
        if (staleRefs.isNotEmpty()) {
            // WeakReference equality is identity, so only these exact references are removed.
            connectionObservers.removeAll(staleRefs.toSet())
        }
    }

    /**
     * Uses the same call-or-prune pattern as forEachConnectionObserver, applied to battle
     * observers.
     */
    internal fun forEachBattleObserver(callback: (LiveCoreViewDefine.BattleObserver) -> Unit) {
        val staleRefs = mutableListOf<WeakReference<LiveCoreViewDefine.BattleObserver>>()
        for (ref in battleObservers) {
            val observer = ref.get()
            if (observer != null) {
                callback(observer)
            } else {
                staleRefs.add(ref)
            }
        }
        if (staleRefs.isNotEmpty()) {
            battleObservers.removeAll(staleRefs.toSet())
        }
    }
}
