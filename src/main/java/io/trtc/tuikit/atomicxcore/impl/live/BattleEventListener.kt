/*
 * Mirrors engine battle callbacks into BattleStoreImpl's state flows and forwards them to the
 * store's listener registry. Start, end, join and exit callbacks write the users and info flows
 * first and notify afterwards, so a listener reading the store during notification sees the
 * updated state. Request callbacks (received, cancelled, timeout, reject, accept) only log and
 * notify. Score changes rewrite the per-user score map and notify nobody.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager

import io.trtc.tuikit.atomicxcore.api.live.BattleConfig
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo

/**
 * Battle event listener for BattleStoreImpl (Tencent observer implementation).
 */
class BattleEventListener(private val store: BattleStoreImpl) :
    TUILiveBattleManager.Observer() {

    /**
     * Users are stored with the inviter first and invitees after it in engine order; inviter A
     * with invitees B and C gives [A, B, C].
     */
    override fun onBattleStarted(battleInfo: TUILiveBattleManager.BattleInfo) {
        val inviter = BattleUserConverter.toSeatUserInfo(battleInfo.inviter)
        val invitees = battleInfo.inviteeList.map { BattleUserConverter.toSeatUserInfo(it) }
        store.battleUsersFlow.value = listOf(inviter) + invitees
        store.battleInfoFlow.value = BattleInfo(
            battleID = battleInfo.battleId,
            config = BattleConfig(
                duration = battleInfo.config.duration,
                needResponse = battleInfo.config.needResponse,
                extensionInfo = battleInfo.config.extensionInfo
            ),
            startTime = battleInfo.startTime,
            endTime = battleInfo.endTime
        )

        store.logger.info("Listener: onBattleStarted called")
        // The notifier gets its own ArrayList of invitees, separate from the list held in the
        // flow.
        store.listenerRegistry.notify(BattleStartedNotifier(store, inviter, ArrayList(invitees)))
    }

    override fun onBattleEnded(
        battleInfo: TUILiveBattleManager.BattleInfo,
        reason: TUILiveBattleManager.BattleStoppedReason?
    ) {
        // Clears users and resets info to null (no battle) before notifying; score codes are not
        // cleared here.
        store.battleUsersFlow.value = emptyList()
        store.battleInfoFlow.value = null

        store.logger.info("Listener: onBattleEnded called")
        // The notifier receives the engine's battleInfo and a possibly null reason, not the store
        // state that was just cleared.
        store.listenerRegistry.notify(BattleEndedNotifier(battleInfo, reason))
    }

    override fun onUserJoinBattle(battleID: String, battleUser: TUILiveBattleManager.BattleUser) {
        val newUser = BattleUserConverter.toSeatUserInfo(battleUser)
        // Appends without checking for an existing entry, so a repeated join for the same user ID
        // leaves two entries.
        store.battleUsersFlow.value = store.battleUsersFlow.value + newUser

        store.logger.info("Listener: onUserJoinBattle called")
        store.listenerRegistry.notify(UserJoinBattleNotifier(battleID, battleUser))
    }

    override fun onUserExitBattle(battleID: String, battleUser: TUILiveBattleManager.BattleUser) {
        // Every entry with the exiting user's ID is dropped from both the user list and the score
        // map; other users keep their entries and scores.
        store.battleUsersFlow.value = store.battleUsersFlow.value.filterNot { it.userID == battleUser.userId }
        store.battleCodesFlow.value = store.battleCodesFlow.value.filterNot { (userId, _) ->
            userId == battleUser.userId
        }

        store.logger.info("Listener: onUserExitBattle called")
        store.listenerRegistry.notify(UserExitBattleNotifier(battleID, battleUser))
    }

    /**
     * Request-phase callbacks leave the store's flows untouched and pass the engine objects
     * straight to listeners.
     */
    override fun onBattleRequestReceived(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser,
        invitee: TUILiveBattleManager.BattleUser
    ) {
        store.logger.info("Listener: onBattleRequestReceived called")
        store.listenerRegistry.notify(BattleRequestReceivedEvent(battleInfo, inviter, invitee))
    }

    override fun onBattleRequestCancelled(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.info("Listener: onBattleRequestCancelled called")
        store.listenerRegistry.notify(BattleRequestCancelledEvent(battleInfo, inviter, invitee))
    }

    override fun onBattleRequestTimeout(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.info("Listener: onBattleRequestTimeout called")
        store.listenerRegistry.notify(BattleTimeoutNotifier(battleInfo, inviter, invitee))
    }

    override fun onBattleRequestReject(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.info("Listener: onBattleRequestReject called")
        store.listenerRegistry.notify(BattleRequestRejectedEvent(battleInfo, inviter, invitee))
    }

    override fun onBattleRequestAccept(
        battleInfo: TUILiveBattleManager.BattleInfo,
        inviter: TUILiveBattleManager.BattleUser?,
        invitee: TUILiveBattleManager.BattleUser?
    ) {
        store.logger.info("Listener: onBattleRequestAccept called")
        store.listenerRegistry.notify(BattleRequestAcceptNotifier(battleInfo, inviter, invitee))
    }

    /**
     * Replaces the whole score map instead of merging: a null list clears all scores, and users
     * X(10) and Y(5) give {X=10, Y=5}, dropping anyone not listed. A repeated user ID keeps its
     * last score.
     */
    override fun onBattleScoreChanged(
        battleId: String?,
        score: MutableList<TUILiveBattleManager.BattleUser>?
    ) {
        if (score == null) {
            store.battleCodesFlow.value = emptyMap()
            return
        }
        @Suppress("UNCHECKED_CAST")
        val currentUsers = score as List<TUILiveBattleManager.BattleUser>
        store.battleCodesFlow.value = currentUsers.associate { it.userId to it.score }
    }
}
