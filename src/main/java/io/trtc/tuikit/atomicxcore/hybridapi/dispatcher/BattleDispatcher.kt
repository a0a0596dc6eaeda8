/*
 * Bridges one live room's battle state and battle events to the hybrid side by turning each into a
 * key plus a payload map and handing both to dispatchEvent. Keys are copies of baseKey. State
 * pushes change only the name ("currentBattleInfo", "battleUsers" or "battleScore"), while events
 * also switch type to "listener". startObserving launches three flow collectors in observerScope
 * and registers one BattleListener. dispatchCurrentState serves a one-off snapshot for a single
 * key name. stopObserving can only unregister the listener that startObserving stored in
 * eventListener, and then clears keys.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.BattleStore
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "BattleDispatcher"

/**
 * liveID selects the store. Every access calls BattleStore.create(liveID) at the point of use
 * instead of holding a store field.
 */
class BattleDispatcher(
    private val liveID: String,
    eventEmitter: (String, String) -> Unit,
) : Dispatcher(eventEmitter = eventEmitter) {

    /**
     * Template key with type "state", module "BattleStore", an empty third field, liveID fourth
     * and null fifth. Handlers derive per-name keys with copy, so liveID travels with every
     * dispatch.
     */
    val baseKey: HybridListenerKey     = HybridListenerKey("state", "BattleStore", "", liveID, null)
    /**
     * Holds the listener added in startObserving so stopObserving can remove that same object. It
     * is null while nothing is registered.
     */
    private var eventListener: BattleListener? = null

    /**
     * Sends the current value for key.name once, reusing the caller's key unchanged. A name other
     * than the three handled falls through the when and dispatches nothing.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val store = BattleStore.create(liveID)
        val state = store.battleState
        when (key.name) {
            "battleUsers" -> {
                val raw = state.battleUsers.value
                dispatchEvent(key, mapOf("battleUsers" to sharedGson.toJson(raw)))
            }
            "battleScore" -> {
                val raw = state.battleScore.value
                dispatchEvent(key, mapOf("battleScore" to sharedGson.toJson(raw)))
            }
            "currentBattleInfo" -> {
                val raw = state.currentBattleInfo.value
                // A null currentBattleInfo is sent as the text "null" without calling sharedGson,
                // so the map value is always a String. For example, no battle gives
                // currentBattleInfo -> "null".
                val encoded = if (raw != null) sharedGson.toJson(raw) else "null"
                dispatchEvent(key, mapOf("currentBattleInfo" to encoded))
            }
        }
    }

    override fun startObserving() {
        // Each state flow gets its own main-dispatcher coroutine. collect keeps a coroutine
        // suspended while its flow is active, so one launch per flow lets all three run side by
        // side.
        observerScope.launch(Dispatchers.Main) {
            BattleStore.create(liveID).battleState.currentBattleInfo.collect { raw ->
                val key     = baseKey.copy(name = "currentBattleInfo")
                val encoded = if (raw != null) sharedGson.toJson(raw) else "null"
                dispatchEvent(key, mapOf("currentBattleInfo" to encoded))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            BattleStore.create(liveID).battleState.battleUsers.collect { raw ->
                val key = baseKey.copy(name = "battleUsers")
                dispatchEvent(key, mapOf("battleUsers" to sharedGson.toJson(raw)))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            BattleStore.create(liveID).battleState.battleScore.collect { raw ->
                val key = baseKey.copy(name = "battleScore")
                dispatchEvent(key, mapOf("battleScore" to sharedGson.toJson(raw)))
            }
        }

        // Each callback JSON-encodes its object arguments one by one, while plain strings such as
        // battleID go through as they are.
        val listener = object : BattleListener() {
            override fun onBattleStarted(battleInfo: BattleInfo, inviter: SeatUserInfo, invitees: List<SeatUserInfo>) {
                // invitees is encoded as a single JSON array string, not as one map entry per
                // invitee.
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleStarted"), mapOf(
                    "battleInfo" to sharedGson.toJson(battleInfo),
                    "inviter" to sharedGson.toJson(inviter),
                    "invitees" to sharedGson.toJson(invitees),
                ))
            }
            override fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
                // A missing end reason is sent as -1 rather than null, so "reason" always holds an
                // Int. A present reason sends its value field.
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleEnded"), mapOf(
                    "battleInfo" to sharedGson.toJson(battleInfo),
                    "reason" to (reason?.value ?: -1),
                ))
            }
            override fun onUserJoinBattle(battleID: String, battleUser: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onUserJoinBattle"), mapOf(
                    "battleID" to battleID,
                    "battleUser" to sharedGson.toJson(battleUser),
                ))
            }
            override fun onUserExitBattle(battleID: String, battleUser: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onUserExitBattle"), mapOf(
                    "battleID" to battleID,
                    "battleUser" to sharedGson.toJson(battleUser),
                ))
            }
            override fun onBattleRequestReceived(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleRequestReceived"), mapOf(
                    "battleID" to battleID,
                    "inviter" to sharedGson.toJson(inviter),
                    "invitee" to sharedGson.toJson(invitee),
                ))
            }
            override fun onBattleRequestCancelled(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleRequestCancelled"), mapOf(
                    "battleID" to battleID,
                    "inviter" to sharedGson.toJson(inviter),
                    "invitee" to sharedGson.toJson(invitee),
                ))
            }
            override fun onBattleRequestTimeout(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleRequestTimeout"), mapOf(
                    "battleID" to battleID,
                    "inviter" to sharedGson.toJson(inviter),
                    "invitee" to sharedGson.toJson(invitee),
                ))
            }
            override fun onBattleRequestReject(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleRequestReject"), mapOf(
                    "battleID" to battleID,
                    "inviter" to sharedGson.toJson(inviter),
                    "invitee" to sharedGson.toJson(invitee),
                ))
            }
            override fun onBattleRequestAccept(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
                dispatchEvent(baseKey.copy(type = "listener", name = "onBattleRequestAccept"), mapOf(
                    "battleID" to battleID,
                    "inviter" to sharedGson.toJson(inviter),
                    "invitee" to sharedGson.toJson(invitee),
                ))
            }
        }
        // Stored before registration so stopObserving can find the exact object passed to
        // addBattleListener.
        eventListener = listener
        BattleStore.create(liveID).addBattleListener(listener)
    }

    override fun stopObserving() {
        // Removes the stored listener and nulls the field, so a second stopObserving skips the
        // removal. keys, from the Dispatcher base, is then emptied either way.
        eventListener?.let { BattleStore.create(liveID).removeBattleListener(it); eventListener = null }
        keys.clear()
    }
}
