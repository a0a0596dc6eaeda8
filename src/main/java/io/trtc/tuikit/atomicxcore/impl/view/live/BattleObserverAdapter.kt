/*
 * Relays battle events from the engine's battle manager to each battle observer that the presenter
 * holds. Every engine callback calls presenter.forEachBattleObserver, and for each observer a
 * private companion helper skips a null observer and calls the matching observer method. The
 * request callbacks (received, cancelled, accepted, rejected, timed out) pass only the battle id
 * plus the inviter and invitee, not the whole BattleInfo. Start and end pass the BattleInfo object
 * itself. The adapter keeps no state of its own, so observers are notified in whatever order
 * forEachBattleObserver visits them.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleInfo
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleStoppedReason
import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager.BattleUser
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDefine

/**
 * Battle event observer adapter
 */
internal class BattleObserverAdapter(private val presenter: LiveCoreViewImplObserver) : TUILiveBattleManager.Observer() {
    /**
     * battleInfo is non-null here, so the helper can read battleInfo.battleId directly. A null
     * inviter or invitee is forwarded unchanged.
     */
    override fun onBattleRequestReceived(
        battleInfo: BattleInfo,
        inviter: BattleUser?,
        invitee: BattleUser?
    ) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleRequestReceived(battleInfo, inviter, invitee, observer)
        }
    }

    /**
     * Uses the same mapping as a received request: the BattleInfo is reduced to its battleId, and
     * both users pass through as they are.
     */
    override fun onBattleRequestCancelled(
        battleInfo: BattleInfo,
        inviter: BattleUser?,
        invitee: BattleUser?
    ) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleRequestCancelled(battleInfo, inviter, invitee, observer)
        }
    }

    /**
     * The engine's "Accept" callback is routed through the helper named
     * notifyBattleRequestAccepted, which calls observer.onBattleRequestAccept with the battle id.
     */
    override fun onBattleRequestAccept(
        battleInfo: BattleInfo,
        inviter: BattleUser?,
        invitee: BattleUser?
    ) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleRequestAccepted(battleInfo, inviter, invitee, observer)
        }
    }

    /**
     * The engine's "Reject" callback is routed through notifyBattleRequestRejected, which passes
     * the battle id and both users.
     */
    override fun onBattleRequestReject(
        battleInfo: BattleInfo,
        inviter: BattleUser?,
        invitee: BattleUser?
    ) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleRequestRejected(battleInfo, inviter, invitee, observer)
        }
    }

    /**
     * The timeout callback is routed through notifyBattleRequestTimedOut, which again passes only
     * the id and the two users.
     */
    override fun onBattleRequestTimeout(
        battleInfo: BattleInfo,
        inviter: BattleUser?,
        invitee: BattleUser?
    ) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleRequestTimedOut(battleInfo, inviter, invitee, observer)
        }
    }

    /**
     * Unlike the request callbacks, this passes the full BattleInfo to observers rather than just
     * its id.
     */
    override fun onBattleStarted(battleInfo: BattleInfo) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleStarted(battleInfo, observer)
        }
    }

    /**
     * Only battleInfo is forwarded, and it may be null. The reason argument is not passed to
     * observers, so they cannot tell why the battle stopped.
     */
    override fun onBattleEnded(battleInfo: BattleInfo?, reason: BattleStoppedReason?) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleEnded(battleInfo, observer)
        }
    }

    /**
     * battleId and battleUser are both nullable and reach observers unchanged, with no check here.
     */
    override fun onUserJoinBattle(battleId: String?, battleUser: BattleUser?) {
        presenter.forEachBattleObserver { observer ->
            notifyUserJoinBattle(battleId, battleUser, observer)
        }
    }

    /**
     * Mirrors onUserJoinBattle: the nullable id and user pass straight through to
     * onUserExitBattle.
     */
    override fun onUserExitBattle(battleId: String?, battleUser: BattleUser?) {
        presenter.forEachBattleObserver { observer ->
            notifyUserExitBattle(battleId, battleUser, observer)
        }
    }

    /**
     * The same MutableList instance is handed to every observer in turn, so a change made by one
     * observer is visible to the observers after it.
     */
    override fun onBattleScoreChanged(roomId: String?, userScores: MutableList<BattleUser>?) {
        presenter.forEachBattleObserver { observer ->
            notifyBattleScoreChanged(roomId, userScores, observer)
        }
    }

    /**
     * The helpers are stateless and take a nullable observer. When the observer is null they do
     * nothing, so a null entry from forEachBattleObserver is skipped instead of throwing.
     */
    companion object {
        /**
         * Unwraps battleInfo.battleId; the observer API for request events takes an id rather than
         * a BattleInfo.
         */
        private fun notifyBattleRequestReceived(
            battleInfo: BattleInfo,
            inviter: BattleUser?,
            invitee: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onBattleRequestReceived(battleInfo.battleId, inviter, invitee)
            }
        }

        private fun notifyBattleRequestCancelled(
            battleInfo: BattleInfo,
            inviter: BattleUser?,
            invitee: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onBattleRequestCancelled(battleInfo.battleId, inviter, invitee)
            }
        }

        private fun notifyBattleRequestAccepted(
            battleInfo: BattleInfo,
            inviter: BattleUser?,
            invitee: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onBattleRequestAccept(battleInfo.battleId, inviter, invitee)
            }
        }

        private fun notifyBattleRequestRejected(
            battleInfo: BattleInfo,
            inviter: BattleUser?,
            invitee: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onBattleRequestReject(battleInfo.battleId, inviter, invitee)
            }
        }

        private fun notifyBattleRequestTimedOut(
            battleInfo: BattleInfo,
            inviter: BattleUser?,
            invitee: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onBattleRequestTimeout(battleInfo.battleId, inviter, invitee)
            }
        }

        /**
         * Passes the BattleInfo object itself, not a copy, so observers share the engine's
         * instance.
         */
        private fun notifyBattleStarted(battleInfo: BattleInfo, observer: LiveCoreViewDefine.BattleObserver?) {
            if (observer != null) {
                observer.onBattleStarted(battleInfo)
            }
        }

        /**
         * A null battleInfo is forwarded as null, so observers must handle a missing battle.
         */
        private fun notifyBattleEnded(battleInfo: BattleInfo?, observer: LiveCoreViewDefine.BattleObserver?) {
            if (observer != null) {
                observer.onBattleEnded(battleInfo)
            }
        }

        private fun notifyUserJoinBattle(
            battleId: String?,
            battleUser: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onUserJoinBattle(battleId, battleUser)
            }
        }

        private fun notifyUserExitBattle(
            battleId: String?,
            battleUser: BattleUser?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onUserExitBattle(battleId, battleUser)
            }
        }

        /**
         * Both roomId and the score list may be null and are forwarded without any filtering.
         */
        private fun notifyBattleScoreChanged(
            roomId: String?,
            userScores: MutableList<BattleUser>?,
            observer: LiveCoreViewDefine.BattleObserver?
        ) {
            if (observer != null) {
                observer.onBattleScoreChanged(roomId, userScores)
            }
        }
    }
}
