package io.trtc.tuikit.atomicxcore.api.live

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.live.LiveStoreFactory

/**
 * Instances come from create, which caches one store per liveID, so listeners and state are shared
 * by every caller using the same liveID.
 */
abstract class BattleStore {

    abstract val battleState: BattleState

    /**
     * Request PK
     *
     * @param config PK configuration
     * @param userIDList List of user IDs to invite to PK
     * @param timeout PK request timeout duration
     * @param completion Callback for PK request result
     */
    abstract fun requestBattle(
        config: BattleConfig,
        userIDList: List<String>,
        timeout: Int,
        completion: BattleRequestCallback?
    )

    /**
     * Cancel PK request
     *
     * @param battleID Battle event unique identifier. Obtained from BattleInfo.battleID after requestBattle succeeds.
     * @param userIDList List of user IDs to cancel the request for
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun cancelBattleRequest(
        battleID: String?,
        userIDList: List<String>,
        completion: CompletionHandler?
    )

    /**
     * Accept PK request
     *
     * Used by the invitee after onBattleRequestReceived to accept the invitation.
     *
     * @param battleID Battle event unique identifier, as passed to onBattleRequestReceived.
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun acceptBattle(battleID: String?, completion: CompletionHandler?)

    /**
     * Reject PK request
     *
     * Used by the invitee after onBattleRequestReceived to reject the invitation.
     *
     * @param battleID Battle event unique identifier, as passed to onBattleRequestReceived.
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun rejectBattle(battleID: String?, completion: CompletionHandler?)

    /**
     * Exit PK
     *
     * @param battleID Battle event unique identifier. Obtained from BattleInfo.battleID after requestBattle succeeds.
     * @param completion Callback indicating whether the operation was successful
     */
    abstract fun exitBattle(battleID: String?, completion: CompletionHandler?)

    /**
     * Add BattleListener
     */
    abstract fun addBattleListener(listener: BattleListener?)

    /**
     * Remove BattleListener
     */
    abstract fun removeBattleListener(listener: BattleListener?)

    /**
     * create gives the factory's one BattleStore of that liveID.
     */
    companion object {
        @JvmStatic
        fun create(liveID: String): BattleStore = LiveStoreFactory.instance.getStore<BattleStore>(liveID)
    }
}
