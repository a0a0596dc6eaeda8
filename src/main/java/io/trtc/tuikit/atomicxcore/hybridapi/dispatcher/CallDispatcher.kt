/*
 * Forwards the process-wide CallStore.shared call state and call lifecycle events to the hybrid
 * side as key-and-payload pairs through dispatchEvent. Its baseKey carries no room id, and its
 * event keys use type "event". The CallListener exists from construction and is added in
 * startObserving together with seven state collectors, each of which sends every new value under
 * its own name. stopObserving removes the listener and cancels observerScope. dispatchCurrentState
 * answers a single name with a snapshot. Values are JSON strings except cursor, which is passed
 * through unencoded.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import android.util.Log
import io.trtc.tuikit.atomicxcore.api.call.CallEndReason
import io.trtc.tuikit.atomicxcore.api.call.CallListener
import io.trtc.tuikit.atomicxcore.api.call.CallMediaType
import io.trtc.tuikit.atomicxcore.api.call.CallStore
import io.trtc.tuikit.atomicxcore.api.view.CallInfoProvider
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val TAG = "CallDispatcher"

/**
 * Forwards CallStore state changes and call events to the hybrid layer.
 */
class CallDispatcher(
    eventEmitter: (String, String) -> Unit
) : Dispatcher(eventEmitter) {

    /**
     * The fourth and fifth fields are null because CallStore.shared is not tied to a room. Every
     * dispatch copies this key and overrides name, plus type for events.
     */
    private val baseKey = HybridListenerKey("state", "CallStore", "", null, null)

    /**
     * Built once per dispatcher and never replaced, so the same instance is added in
     * startObserving and removed in stopObserving. Callbacks send mediaType and reason through
     * their value field rather than as enum objects.
     */
    private val callListener = object : CallListener() {
        override fun onCallReceived(callId: String, mediaType: CallMediaType, userData: String) {
            val key = baseKey.copy(type = "event", name = "onCallReceived")
            dispatchEvent(key, mapOf("callId" to callId, "mediaType" to mediaType.value, "userData" to userData))
        }

        override fun onCallStarted(callId: String, mediaType: CallMediaType) {
            val key = baseKey.copy(type = "event", name = "onCallStarted")
            dispatchEvent(key, mapOf("callId" to callId, "mediaType" to mediaType.value))
        }

        override fun onCallEnded(
            callId: String,
            mediaType: CallMediaType,
            reason: CallEndReason,
            userId: String
        ) {
            val key = baseKey.copy(type = "event", name = "onCallEnded")
            dispatchEvent(key, mapOf("callId" to callId, "mediaType" to mediaType.value, "reason" to reason.value, "userId" to userId))
        }
    }

    override fun startObserving() {
        Log.d("CallDispatcher", "startObserving")
        CallStore.shared.addListener(callListener)

        // One main-dispatcher coroutine per state flow, because each collect stays suspended while
        // its flow is active. Every emission is sent whole under that flow's name.
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.activeCall.collect { value ->
                val key = baseKey.copy(name = "activeCall")
                dispatchEvent(key, mapOf("activeCall" to (sharedGson.toJson(value))))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.recentCalls.collect { value ->
                val key = baseKey.copy(name = "recentCalls")
                dispatchEvent(key, mapOf("recentCalls" to (sharedGson.toJson(value))))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.cursor.collect { value ->
                val key = baseKey.copy(name = "cursor")
                // cursor goes into the map as its raw value, without sharedGson, unlike every
                // other call state field here.
                dispatchEvent(key, mapOf("cursor" to value))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.selfInfo.collect { value ->
                val key = baseKey.copy(name = "selfInfo")
                dispatchEvent(key, mapOf("selfInfo" to (sharedGson.toJson(value))))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.allParticipants.collect { value ->
                val key = baseKey.copy(name = "allParticipants")
                dispatchEvent(key, mapOf("allParticipants" to (sharedGson.toJson(value))))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.speakerVolumes.collect { value ->
                val key = baseKey.copy(name = "speakerVolumes")
                dispatchEvent(key, mapOf("speakerVolumes" to (sharedGson.toJson(value))))
            }
        }
        observerScope.launch(Dispatchers.Main) {
            CallStore.shared.observerState.networkQualities.collect { value ->
                val key = baseKey.copy(name = "networkQualities")
                // Each entry keeps its key, but its quality object is swapped for that object's
                // value field before encoding. The JSON therefore carries plain values rather than
                // serialized quality objects. The snapshot branch below applies the same mapping.
                val mapped = value.mapValues { it.value.value }
                dispatchEvent(key, mapOf("networkQualities" to (sharedGson.toJson(mapped))))
            }
        }
    }

    override fun stopObserving() {
        Log.d("CallDispatcher", "stopObserving")
        CallStore.shared.removeListener(callListener)
        // Cancelling observerScope stops all seven collectors launched in it at once. The listener
        // was removed on the line before.
        observerScope.cancel()
    }

    /**
     * Answers one name from the current state, and unknown names send nothing. Only activeCall is
     * read through CallInfoProvider.getActiveCall, which is given the CallStore companion object.
     * Every other name reads observerState directly.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        Log.d("CallDispatcher", "dispatchCurrentState: ${key.name}")
        when (key.name) {
            "activeCall" -> {
                val value = CallInfoProvider.getActiveCall(CallStore)
                dispatchEvent(key, mapOf("activeCall" to (sharedGson.toJson(value))))
            }
            "recentCalls" -> {
                val value = CallStore.shared.observerState.recentCalls.value
                dispatchEvent(key, mapOf("recentCalls" to (sharedGson.toJson(value))))
            }
            "cursor" -> {
                val value = CallStore.shared.observerState.cursor.value
                dispatchEvent(key, mapOf("cursor" to value))
            }
            "selfInfo" -> {
                val value = CallStore.shared.observerState.selfInfo.value
                dispatchEvent(key, mapOf("selfInfo" to (sharedGson.toJson(value))))
            }
            "allParticipants" -> {
                val value = CallStore.shared.observerState.allParticipants.value
                dispatchEvent(key, mapOf("allParticipants" to (sharedGson.toJson(value))))
            }
            "speakerVolumes" -> {
                val value = CallStore.shared.observerState.speakerVolumes.value
                dispatchEvent(key, mapOf("speakerVolumes" to (sharedGson.toJson(value))))
            }
            "networkQualities" -> {
                val value = CallStore.shared.observerState.networkQualities.value
                val mapped = value.mapValues { it.value.value }
                dispatchEvent(key, mapOf("networkQualities" to (sharedGson.toJson(mapped))))
            }
        }
    }
}
