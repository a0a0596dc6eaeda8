/*
 * Keeps the current call's state in mutable flows and exposes them read-only through one
 * CallState, while each call action (calls, invite, join, accept, reject, hangup, record query and
 * delete) is forwarded to the TUICallEngine instance with a callback object that is handed this
 * store. Construction registers a CallEventObserver on the engine and then launches a main-thread
 * sync of the local user's info. The companion holds a synchronized lazy singleton and the
 * participant and release helpers that the instance methods delegate to. release stops the handler
 * thread, closes the camera and microphone if they are on, and empties every flow except the self
 * identity.
 */
package io.trtc.tuikit.atomicxcore.impl.call

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.ContextProvider
import com.tencent.imsdk.v2.V2TIMManager
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.call.CallDirection
import io.trtc.tuikit.atomicxcore.api.call.CallInfo
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallParams
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantInfo
import io.trtc.tuikit.atomicxcore.api.call.CallParticipantStatus
import io.trtc.tuikit.atomicxcore.api.call.CallState
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.WeakListenerList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CallStoreImpl() : CallStore() {

    /**
     * Starts as an empty CallInfo with Unknown direction and zero timings; release replaces it
     * with CallInfo() built from the type's defaults.
     */
    internal val callInfoFlow = MutableStateFlow<CallInfo>(
        CallInfo("", "", "", LinkedHashSet<String>(), "", null, CallDirection.Unknown, 0L, 0L)
    )
    @JvmField
    internal val participantIdsFlow = MutableStateFlow<LinkedHashSet<CallInfo>>(linkedSetOf())
    internal val selfInfoFlow = MutableStateFlow<CallParticipantInfo>(
        CallParticipantInfo("", "", "", "", CallParticipantStatus.None, false, false)
    )
    internal val listenerRegistry = WeakListenerList<CallListener>()


    /**
     * Both are only cleared in release, which removes every pending message, quits the thread with
     * quitSafely and sets both references to null.
     */
    internal var handlerThread: HandlerThread? = null
    internal var handler: Handler? = null

    /**
     * The application context is used for every TUICallEngine.createInstance call in this class.
     */
    internal val context: Context = ContextProvider.getApplicationContext()

    /**
     * Every change in this file assigns a new set or map rather than mutating the current value,
     * so a snapshot a collector already holds is not changed under it.
     */
    internal val participantsFlow = MutableStateFlow<LinkedHashSet<CallParticipantInfo>>(linkedSetOf())
    internal val participantMapFlow = MutableStateFlow<Map<String, Int>>(linkedMapOf())
    internal val subscriptionMapFlow = MutableStateFlow<Map<String, NetworkQuality>>(linkedMapOf())

    /**
     * Each property of CallState is a read-only view of a flow above, so outside code can observe
     * the state but only this store can write it.
     */
    private val callState = CallState(callInfoFlow.asStateFlow(),
        participantIdsFlow.asStateFlow(),
        MutableStateFlow("").asStateFlow(),
        selfInfoFlow.asStateFlow(),
        participantsFlow.asStateFlow(),
        participantMapFlow.asStateFlow(),
        subscriptionMapFlow.asStateFlow()
    )

    /**
     * The observer is registered before the sync coroutine is launched; the coroutine runs later
     * on the main thread, so the self id may still be empty right after construction.
     */
    init {
        TUICallEngine.createInstance(context).addObserver(CallEventObserver(this))
        CoroutineScope(Dispatchers.Main).launch {
            SelfInfoSyncLambda(this@CallStoreImpl).sync()
        }
    }

    override val observerState: CallState
        get() = callState

    override fun addListener(listener: CallListener) {
        listenerRegistry.addListener(listener)
    }

    override fun calls(
        participantIds: List<String>,
        mediaType: CallMediaType,
        params: CallParams?,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.logCallState(0, "calls, participantIds: $participantIds mediaType: $mediaType params: $params")
        DataReport.reportAtomicMetrics(AtomicMetrics.CALL)
        // Read at call time: if the self-info sync has not filled the id yet, it is empty and the
        // filter removes no real user id.
        val selfId = selfInfoFlow.value.id
        // Drops the caller's own id and duplicates; for ["a","b","a","me"] with selfId "me" the
        // result holds "a" and "b", in HashSet order rather than input order.
        val targetParticipantIds = participantIds.filter { it != selfId }.toHashSet().toMutableList()

        val engine = TUICallEngine.createInstance(context)
        // Any CallMediaType other than Video or Audio is sent to the engine as Unknown.
        val tuiMediaType = when (mediaType) {
            CallMediaType.Video -> TUICallDefine.MediaType.Video
            CallMediaType.Audio -> TUICallDefine.MediaType.Audio
            else -> TUICallDefine.MediaType.Unknown
        }
        // The callback gets the filtered list, the original mediaType, the self id and params, so
        // it works from the same values that were sent.
        engine.calls(
            targetParticipantIds,
            tuiMediaType,
            CallConverter.toTUICallParams(params),
            CallInviteCallback(this, completionHandler, targetParticipantIds, mediaType, selfId, params)
        )
    }

    override fun invite(
        participantIds: List<String>,
        params: CallParams?,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.logCallState(0, "invite, participantIds: $participantIds params: $params")
        // Unlike calls, the ids are passed on unfiltered, so the caller's own id or duplicates
        // reach the engine as given.
        TUICallEngine.createInstance(context)
            .inviteUser(
                participantIds,
                CallConverter.toTUICallParams(params),
                ActionCompletionAdapter(completionHandler)
            )
    }

    override fun join(callId: String, completionHandler: CompletionHandler?) {
        CallLogger.logCallState(0, "join, callId: $callId")
        val engine = TUICallEngine.createInstance(context)
        // StartCallCallback is given the callId so the result can be tied to the call that was
        // joined.
        engine.join(
            callId,
            StartCallCallback(this, completionHandler, callId)
        )
    }

    override fun queryRecentCalls(
        cursor: String,
        count: Int,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.logCallState(0, "queryRecentCalls, cursor: $cursor count $count")
        val engine = TUICallEngine.createInstance(context)
        engine.queryRecentCalls(null, CallRecordsCallback(this, completionHandler))
    }

    override fun deleteRecentCalls(
        callIdList: List<String>,
        completionHandler: CompletionHandler?
    ) {
        CallLogger.logCallState(0, "deleteRecentCalls, callIdList: $callIdList")
        val engine = TUICallEngine.createInstance(context)
        engine.deleteRecordCalls(callIdList, CallInfoRemovalCallback(this, completionHandler))
    }

    /**
     * These three wrappers delegate to the companion functions of the same name, passing this
     * store.
     */
    internal fun updateParticipantStatus(participantId: String?, status: CallParticipantStatus) =
        CallStoreImpl.updateParticipantStatus(this, participantId, status)

    internal fun removeParticipant(participantId: String?) = CallStoreImpl.removeParticipant(this, participantId)

    internal fun release() = CallStoreImpl.release(this)

    override fun removeListener(listener: CallListener) {
        listenerRegistry.removeListener(listener)
    }

    override fun accept(completionHandler: CompletionHandler?) {
        CallLogger.logCallState(0, "accept")
        TUICallEngine.createInstance(context).accept(ActionCompletionAdapter(completionHandler))
    }

    override fun reject(completionHandler: CompletionHandler?) {
        CallLogger.logCallState(0, "reject")
        TUICallEngine.createInstance(context).reject(ActionCompletionAdapter(completionHandler))
    }

    override fun hangup(completionHandler: CompletionHandler?) {
        CallLogger.logCallState(0, "hangup")
        TUICallEngine.createInstance(context).hangup(ActionCompletionAdapter(completionHandler))
    }

    companion object {
        /**
         * SYNCHRONIZED means only one store is built even if several threads call shared() at
         * once; the first access runs the init block.
         */
        val sharedLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CallStoreImpl()
        }

        fun shared(): CallStoreImpl = sharedLazy.value
        /**
         * Null or empty ids are ignored. A known id has its status replaced in place. An unknown
         * id is not added here: only its profile is fetched, and the new participant goes to
         * ParticipantFriendInfoCallback.
         */
        internal fun updateParticipantStatus(store: CallStoreImpl, participantId: String?, status: CallParticipantStatus) {
            if (participantId.isNullOrEmpty()) {
                return
            }
            // Participants are matched by id, so the set holds at most one entry per id in
            // practice.
            val current = store.participantsFlow.value.firstOrNull { it.id == participantId }
            if (current == null) {
                // Only id and status are set; the other fields take CallParticipantInfo defaults
                // until the profile result arrives.
                val newParticipant = CallParticipantInfo(id = participantId, status = status)

                val userIdList = ArrayList<String>()
                userIdList.add(newParticipant.id)
                // A one-element list is sent, so each unknown id costs one friend-info request.
                V2TIMManager.getFriendshipManager().getFriendsInfo(
                    userIdList,
                    FriendInfoCallback(
                        ParticipantFriendInfoCallback(
                            store,
                            newParticipant
                        )
                    ),
                )
            } else {
                // update retries the lambda if another writer changed the value in between; map
                // plus toCollection keeps the original order and replaces only the matching entry.
                store.participantsFlow.update {
                    it.map { participant ->
                        if (participant.id == participantId) {
                            participant.copy(status = status)
                        } else {
                            participant
                        }
                    }.toCollection(linkedSetOf())
                }
            }
        }

        /**
         * Null or empty ids are ignored; an id that is not present still produces a new set with
         * the same content.
         */
        internal fun removeParticipant(store: CallStoreImpl, participantId: String?) {
            if (participantId.isNullOrEmpty()) {
                return
            }
            val updatedParticipants = store.participantsFlow.value.filterNot { it.id == participantId }
            store.participantsFlow.value = LinkedHashSet(updatedParticipants)
        }

        /**
         * Resets the store after a call: the handler thread is stopped first, then devices are
         * closed, then every flow is reset.
         */
        internal fun release(store: CallStoreImpl) {
            // Passing null removes all pending callbacks and messages, not just one token.
            store.handler?.removeCallbacksAndMessages(null)
            store.handler = null
            // quitSafely lets messages already due run, then ends the looper.
            store.handlerThread?.quitSafely()
            store.handlerThread = null
            // The duration is zeroed first; the whole CallInfo is replaced again at the reset
            // below.
            store.callInfoFlow.update {
                it.copy(duration = 0L)
            }


            // Each device is closed only when its state is ON, so a device that is already off
            // gets no close call.
            val cameraStatus = DeviceStore.shared().deviceState.cameraStatus.value
            if(cameraStatus == DeviceStatus.ON) {
                DeviceStore.shared().closeLocalCamera()
            }
            val microphoneStatus = DeviceStore.shared().deviceState.microphoneStatus.value
            if(microphoneStatus == DeviceStatus.ON) {
                DeviceStore.shared().closeLocalMicrophone()
            }


            store.callInfoFlow.value = CallInfo()
            // Status and both device flags are reset, while id and the other profile fields stay,
            // so the local user's identity survives release.
            store.selfInfoFlow.update {
                it.copy(
                    status = CallParticipantStatus.None,
                    isMicrophoneOpened = false,
                    isCameraOpened = false,
                )
            }
            // The participant set and both maps start empty for the next call.
            store.participantsFlow.value = linkedSetOf()
            store.participantMapFlow.value = linkedMapOf()
            store.subscriptionMapFlow.value = linkedMapOf()
       }
    }
}
