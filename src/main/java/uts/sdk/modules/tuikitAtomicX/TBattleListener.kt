/*
 * Adapts native BattleListener callbacks into string events for the script layer. Each override
 * converts its BattleInfo and SeatUserInfo arguments into UTSJSONObject trees through the two
 * private converters and logs the result. It then passes the event name and the JSON.stringify
 * output to the Function2 taken from NativeLiveListener at construction. No state is kept besides
 * that callback, so events are forwarded in whatever order and on whatever thread the native side
 * calls them. Each event serializes its payload twice, once for the log and once for delivery.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts._uO
import io.trtc.tuikit.atomicxcore.api.live.BattleEndedReason
import io.trtc.tuikit.atomicxcore.api.live.BattleInfo
import io.trtc.tuikit.atomicxcore.api.live.BattleListener
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

class TBattleListener : BattleListener {
    // 事件回调：(事件名, JSON 数据)
    private var listener: Function2<String, String, Unit>

    /**
     * Only the callback reference is kept, not the options object, so later reassignment of
     * options.listener has no effect here.
     */
    constructor(options: NativeLiveListener) : super() {
        this.listener = options.listener
    }

    /**
     * Copies the nine seat fields one by one. Every access uses a safe call, so a null
     * seatUserInfo produces an object whose fields are all null instead of throwing. Adding a
     * field to the payload means adding a property here.
     */
    private fun convertSeatUserInfoToData(seatUserInfo: SeatUserInfo?): UTSJSONObject {
        return object: UTSJSONObject() {
            var userID = seatUserInfo?.userID
            var userName = seatUserInfo?.userName
            var avatarURL = seatUserInfo?.avatarURL
            var role = seatUserInfo?.role
            var liveID = seatUserInfo?.liveID
            var microphoneStatus = seatUserInfo?.microphoneStatus
            var allowOpenMicrophone = seatUserInfo?.allowOpenMicrophone
            var cameraStatus = seatUserInfo?.cameraStatus
            var allowOpenCamera = seatUserInfo?.allowOpenCamera
        }
    }

    private fun convertBattleInfoToData(battleInfo: BattleInfo): UTSJSONObject {
        // The config is built as its own object so that it sits nested under the config key of the
        // battle object, not flattened beside battleID.
        val battleConfig = object: UTSJSONObject() { // 对战配置
            var duration = battleInfo.config.duration
            var needResponse = battleInfo.config.needResponse
            var extensionInfo = battleInfo.config.extensionInfo
        }

        // The top-level battle object carries battleID, the nested config, startTime and endTime;
        // battleInfo is non-null here, unlike the argument of the seat converter.
        return object: UTSJSONObject () {
            var battleID = battleInfo.battleID
            var config = battleConfig
            var startTime = battleInfo.startTime
            var endTime = battleInfo.endTime
        }
    }

    // 对战开始
    override fun onBattleStarted(
        battleInfo: BattleInfo,
        inviter: SeatUserInfo,
        invitees: List<SeatUserInfo>
    ) {
        console.log("${TAG} onBattleStarted battleInfo: ${battleInfo}, inviter: ${inviter}, invitees: ${invitees}")
        // invitees is mapped element by element and spread into a UTSArray. An empty list yields
        // an empty array, so the invitees key is always present.
        var data = _uO(
            "battleInfo" to convertBattleInfoToData(battleInfo),
            "inviter" to convertSeatUserInfoToData(inviter),
            "invitees" to UTSArray.ofAll(*invitees.map {
                convertSeatUserInfoToData(it)
            }.toTypedArray())
        )
        console.log("${TAG} onBattleStarted data: ${JSON.stringify(data)}")
        // Receivers get the event name and a JSON string, not an object, and must parse it
        // themselves.
        listener.invoke("onBattleStarted", JSON.stringify(data))
    }

    // 对战结束
    override fun onBattleEnded(battleInfo: BattleInfo, reason: BattleEndedReason?) {
        console.log("${TAG} onBattleEnded battleInfo: ${battleInfo}, reason: ${reason}")
        // Only ALL_MEMBER_EXIT keeps its name; every other value, including a null reason, is
        // reported as TIME_OVER. For example, a reason of ALL_MEMBER_EXIT gives reason
        // ALL_MEMBER_EXIT, while null gives TIME_OVER.
        val reason_str: String = if (reason == BattleEndedReason.ALL_MEMBER_EXIT) "ALL_MEMBER_EXIT" else "TIME_OVER"
        var data = _uO(
            "battleInfo" to convertBattleInfoToData(battleInfo),
            "reason" to reason_str
        )
        console.log("${TAG} onBattleEnded data: ${JSON.stringify(data)}")
        listener.invoke("onBattleEnded", JSON.stringify(data))
    }

    // 连麦者加入对战
    override fun onUserJoinBattle(battleID: String, battleUser: SeatUserInfo) {
        console.log("${TAG} onUserJoinBattle battleID: ${battleID}, battleUser: ${battleUser}")
        // Join and exit events send only the battle ID and the single affected user, not a full
        // battle object.
        var data = _uO(
            "battleID" to battleID,
            "battleUser" to convertSeatUserInfoToData(battleUser)
        )
        console.log("${TAG} onUserJoinBattle data: ${JSON.stringify(data)}")
        listener.invoke("onUserJoinBattle", JSON.stringify(data))
    }

    // 连麦者退出对战
    override fun onUserExitBattle(battleID: String, battleUser: SeatUserInfo) {
        console.log("${TAG} onUserExitBattle battleID: ${battleID}, battleUser: ${battleUser}")
        var data = _uO(
            "battleID" to battleID,
            "battleUser" to convertSeatUserInfoToData(battleUser)
        )
        console.log("${TAG} onUserExitBattle data: ${JSON.stringify(data)}")
        listener.invoke("onUserExitBattle", JSON.stringify(data))
    }

    // 接收到连麦者的 PK 请求
    override fun onBattleRequestReceived(battleID: String, inviter: SeatUserInfo, invitee: SeatUserInfo) {
        console.log("${TAG} onBattleRequestReceived battleID: ${battleID}, inviter: ${inviter}, invitee: ${invitee}")
        // The five request callbacks from here on share this payload shape of battleID, inviter
        // and invitee, and differ only in the event name passed to the listener.
        var data = _uO(
            "battleID" to battleID,
            "inviter" to convertSeatUserInfoToData(inviter),
            "invitee" to convertSeatUserInfoToData(invitee),
        )
        console.log("${TAG} onBattleRequestReceived data: ${JSON.stringify(data)}")
        listener.invoke("onBattleRequestReceived", JSON.stringify(data))
    }

    // 连麦者取消 PK 请求
    override fun onBattleRequestCancelled(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
        console.log("${TAG} onBattleRequestCancelled battleID: ${battleID}, inviter: ${inviter}, invitee: ${invitee}")
        var data = _uO(
            "battleID" to battleID,
            "inviter" to convertSeatUserInfoToData(inviter),
            "invitee" to convertSeatUserInfoToData(invitee),
        )
        console.log("${TAG} onBattleRequestCancelled data: ${JSON.stringify(data)}")
        listener.invoke("onBattleRequestCancelled", JSON.stringify(data))
    }

    // PK 请求超时
    override fun onBattleRequestTimeout(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
        console.log("${TAG} onBattleRequestTimeout battleID: ${battleID}, inviter: ${inviter}, invitee: ${invitee}")
        var data = _uO(
            "battleID" to battleID,
            "inviter" to convertSeatUserInfoToData(inviter),
            "invitee" to convertSeatUserInfoToData(invitee),
        )
        console.log("${TAG} onBattleRequestTimeout data: ${JSON.stringify(data)}")
        listener.invoke("onBattleRequestTimeout", JSON.stringify(data))
    }

    // PK 请求被接受
    override fun onBattleRequestAccept(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
        console.log("${TAG} onBattleRequestAccept battleID: ${battleID}, inviter: ${inviter}, invitee: ${invitee}")
        var data = _uO(
            "battleID" to battleID,
            "inviter" to convertSeatUserInfoToData(inviter),
            "invitee" to convertSeatUserInfoToData(invitee),
        )
        console.log("${TAG} onBattleRequestAccept data: ${JSON.stringify(data)}")
        listener.invoke("onBattleRequestAccept", JSON.stringify(data))
    }

    // PK 请求被拒绝
    override fun onBattleRequestReject(
        battleID: String,
        inviter: SeatUserInfo,
        invitee: SeatUserInfo
    ) {
        console.log("${TAG} onBattleRequestReject battleID: ${battleID}, inviter: ${inviter}, invitee: ${invitee}")
        var data = _uO(
            "battleID" to battleID,
            "inviter" to convertSeatUserInfoToData(inviter),
            "invitee" to convertSeatUserInfoToData(invitee),
        )
        console.log("${TAG} onBattleRequestReject data: ${JSON.stringify(data)}")
        listener.invoke("onBattleRequestReject", JSON.stringify(data))
    }
}
