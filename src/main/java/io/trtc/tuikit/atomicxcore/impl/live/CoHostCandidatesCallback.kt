/*
 * Handles the answer to a co-host candidate list query and writes it into the store. With an empty
 * keyword, the returned page replaces the whole candidate list. Otherwise the returned rooms are
 * appended, skipping any already listed as a candidate or connected host. In both cases the
 * returned cursor is stored before the optional handler hears of success.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo
import kotlinx.coroutines.flow.update

class CoHostCandidatesCallback(
    private val store: CoHostStoreImpl,
    private val keyword: String,
    private val handler: CompletionHandler?
) : TUILiveListManager.LiveInfoListCallback {

    /**
     * On failure the candidate list and cursor stay as they were; only the numeric code and
     * message reach the handler.
     */
    override fun onError(error: TUICommonDefine.Error, message: String) {
        val description = "getCoHostCandidates onError: $error, $message"
        store.logger.error(description)
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(result: TUILiveListManager.LiveInfoListResult) {
        store.logger.info("getCoHostCandidates onSuccess")
        val liveInfoList = result.liveInfoList
        val cursor = result.cursor

        if (keyword.isEmpty()) {
            store.hostCandidates.update {
                // Every list entry is asserted non-null; an unset owner field is left empty.
                liveInfoList!!.map { liveInfo ->
                    SeatUserInfo(
                        userID = liveInfo!!.ownerId ?: "",
                        userName = liveInfo.ownerName ?: "",
                        avatarURL = liveInfo.ownerAvatarUrl ?: "",
                        liveID = liveInfo.roomId ?: ""
                    )
                }
            }
        } else {
            // With a keyword, an empty page leaves the candidates untouched but still updates the
            // cursor below.
            if (liveInfoList!!.isNotEmpty()) {
                // Example: candidates with liveIDs {A, B} and connected host C give the set {A, B,
                // C}; a result of rooms [B, C, D] then appends only D.
                val existingLiveIDs = store.hostCandidates.value.map { it.liveID }.toSet() + store.connectedHosts.value.map { it.liveID }.toSet()
                val newCandidates = liveInfoList.filterNot { liveInfo -> existingLiveIDs.contains(liveInfo.roomId) }

                if (newCandidates.isNotEmpty()) {
                    val seatUserInfoList = newCandidates.map { liveInfo ->
                        SeatUserInfo(
                            userID = liveInfo.ownerId ?: "",
                            userName = liveInfo.ownerName ?: "",
                            avatarURL = liveInfo.ownerAvatarUrl ?: "",
                            liveID = liveInfo.roomId ?: ""
                        )
                    }
                    store.hostCandidates.update { it + seatUserInfoList }
                }
            }
        }
        // The cursor is asserted non-null and stored before onSuccess, so code run from the
        // handler already reads the new cursor.
        store.cursor.value = cursor!!
        handler?.onSuccess()
    }
}
