/*
 * Turns the engine's call history result into CallInfo values and stores them in the call store
 * before reporting completion. On success, each record is mapped field by field, with null strings
 * and lists replaced by empty values, and the whole list replaces the store's previous value. On
 * error, the engine's code and message are passed to the completion handler and the store is left
 * unchanged.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallDirection
import io.trtc.tuikit.atomicxcore.api.call.CallInfo

internal class CallRecordsCallback(
    private val store: CallStoreImpl,
    private val completionHandler: CompletionHandler?
) : TUICommonDefine.ValueCallback {

    override fun onError(errCode: Int, errMsg: String?) {
        completionHandler?.onFailure(errCode, errMsg.orEmpty())
    }

    override fun onSuccess(result: Any?) {
        // A null or empty list stores an empty history and still completes.
        val records = result as List<TUICallDefine.CallRecords>? ?: emptyList()

        // Invitee ids keep the engine's order in a LinkedHashSet, and repeated ids collapse to one
        // entry.
        val participantIds = records.map { record ->
            CallInfo(
                callId = record.callId.orEmpty(),
                mediaType = CallConverter.toCallMediaType(record.mediaType),
                result = when (record.result) {
                    /**
                     * Each engine result maps to the CallDirection of the same name.
                     */
                    TUICallDefine.CallRecords.Result.Incoming -> CallDirection.Incoming
                    TUICallDefine.CallRecords.Result.Outgoing -> CallDirection.Outgoing
                    TUICallDefine.CallRecords.Result.Missed -> CallDirection.Missed
                    TUICallDefine.CallRecords.Result.Unknown -> CallDirection.Unknown
                },
                inviterId = record.inviter.orEmpty(),
                inviteeIds = record.inviteList?.toCollection(LinkedHashSet()) ?: LinkedHashSet(),
                chatGroupId = record.groupId.orEmpty(),
                startTime = record.beginTime,
                duration = record.totalTime
            )
        }

        // Wrapping the list keeps record order; records that compare equal become one entry.
        store.participantIdsFlow.value = LinkedHashSet(participantIds)
        // Completion fires only after the store is written, so a caller reading the flow in the
        // callback sees the new records.
        completionHandler?.onSuccess()
    }
}
