/*
 * Resolves a suspended participant-list request from the engine's JSON response. On code 0 the
 * JSON is read twice, once for "participantList" and once for "cursor". Each pass falls back to an
 * empty list or an empty string when the data is not an object, lacks the key, or fails to parse.
 * The parsed list goes to the store's participant map and flow in FULL mode. The cursor goes into
 * keywordFlow, and the continuation resumes with the list. Any other code resumes the caller with
 * a RoomException.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant
import io.trtc.tuikit.atomicxcore.impl.common.GsonHolder
import java.io.StringReader
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.flow.update

internal class ParticipantListCallback(
    private val repository: RoomParticipantStoreImpl,
    private val continuation: Continuation<List<RoomParticipant>>
) : TUIRoomDefine.JsonAPIResponseCallback {
    override fun onResponse(code: Int, message: String?, data: String?) {
        if (code == 0) {
            val json = data!!
            val list = runCatching {
                // This is the first pass. Input such as "[]" or malformed JSON yields an empty
                // list, not an error.
                JsonReader(StringReader(json)).use { reader ->
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) return@use emptyList()
                    reader.beginObject()
                    var result = emptyList<RoomParticipant>()
                    while (reader.hasNext()) {
                        if (reader.nextName() == "participantList") {
                            // A parameterized type is built because List<RoomParticipant> cannot
                            // be expressed as a plain class literal.
                            val type = TypeToken.getParameterized(List::class.java, RoomParticipant::class.java).type
                            // A JSON null here makes fromJson return null, which becomes an empty
                            // list.
                            result = GsonHolder.gson.fromJson(reader, type) ?: emptyList()
                            // The reader is closed right away, the rest of the object is not read
                            return@use result
                        } else {
                            // Values under other keys, including nested objects or arrays, are
                            // skipped whole so that the next nextName lines up.
                            reader.skipValue()
                        }
                    }
                    // This is reached only when the object has no "participantList" key.
                    reader.endObject()
                    result
                }
            }.getOrElse { emptyList<RoomParticipant>() }

            // This second pass opens a fresh reader from the start, because the first one stopped
            // at "participantList" and may have passed "cursor".
            val cursor = runCatching {
                JsonReader(StringReader(json)).use { reader ->
                    if (reader.peek() != JsonToken.BEGIN_OBJECT) return@use ""
                    reader.beginObject()
                    var result: String? = null
                    while (reader.hasNext()) {
                        if (reader.nextName() == "cursor") {
                            // A JSON null cursor gives null, which returns as "".
                            result = GsonHolder.gson.fromJson(reader, String::class.java)
                            return@use result ?: ""
                        } else {
                            reader.skipValue()
                        }
                    }
                    reader.endObject()
                    result ?: ""
                }
            }.getOrElse { "" }

            repository.updateParticipantMap(
                mode = ListChangeMode.FULL,
                newItems = list,
                targetMap = repository.participantMap,
                targetFlow = repository.participantListFlow,
                userIdSelector = ParticipantUserIdSelector
            )
            // The cursor is stored in keywordFlow, which getParticipantList hands to onSuccess as
            // its second argument.
            repository.keywordFlow.update { cursor }
            // This logs the map size after the update, not the size of the page just parsed.
            repository.logger.info("getParticipantList, result cursor: $cursor userList size:${repository.participantMap.size}")
            continuation.resume(list)
        } else {
            // This exception reaches getParticipantList's failure branch, which reports this code
            // and message.
            continuation.resumeWithException(RoomException(code, message!!))
        }
    }
}
