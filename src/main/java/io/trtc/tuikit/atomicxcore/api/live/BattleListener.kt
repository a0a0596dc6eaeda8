package io.trtc.tuikit.atomicxcore.api.live

/**
 * Every callback has an empty default body, so a subclass overrides only the events it needs. The
 * request events identify a battle by its battleID, while onBattleStarted and onBattleEnded
 * receive the full BattleInfo.
 */
abstract class BattleListener {

    /**
     * PK request received
     *
     * @param battleID Battle event unique identifier
     * @param inviter Inviter information
     * @param invitee Invitee information
     */
    open fun onBattleRequestReceived(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {}

    /**
     * PK request cancelled
     *
     * @param battleID Battle event unique identifier
     * @param inviter Inviter information
     * @param invitee Invitee information
     */
    open fun onBattleRequestCancelled(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {}

    /**
     * PK request timed out
     *
     * @param battleID Battle event unique identifier
     * @param inviter Inviter information
     * @param invitee Invitee information
     */
    open fun onBattleRequestTimeout(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {}

    /**
     * PK request rejected
     *
     * @param battleID Battle event unique identifier
     * @param inviter Inviter information
     * @param invitee Invitee information
     */
    open fun onBattleRequestReject(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {}

    /**
     * PK request accepted
     *
     * @param battleID Battle event unique identifier
     * @param inviter Inviter information
     * @param invitee Invitee information
     */
    open fun onBattleRequestAccept(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {}

    /**
     * PK started
     *
     * @param battleInfo Battle information
     * @param inviter Inviter information
     * @param invitees List of invitees
     */
    open fun onBattleStarted(battleInfo: BattleInfo, inviter: SeatUserInfo, invitees: List<SeatUserInfo>) {}

    /**
     * PK ended
     *
     * @param battleInfo Battle information
     * @param reason Battle end reason
     */
    open fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {}

    /**
     * A user joined PK
     *
     * @param battleID Battle event unique identifier
     * @param battleUser SeatUserInfo of the user who joined PK
     */
    open fun onUserJoinBattle(battleID: String, battleUser: SeatUserInfo) {}

    /**
     * A user exited the PK
     *
     * @param battleID Battle event unique identifier
     * @param battleUser SeatUserInfo of the user who exited PK
     */
    open fun onUserExitBattle(battleID: String, battleUser: SeatUserInfo) {}
}
