/*
 * Turns a MessageInfo into an IMSDK V2TIMMessage and sends it to the conversation named by
 * conversationID. sendMessage reuses rawMessage when it is set; otherwise it builds a native
 * message from the body according to the message type, and it fails early through the handler if
 * none can be built. It then maps the conversation prefix to a user or group target, converts
 * optional offline push settings, and sends with a SendMessageCallback that holds a copy of the
 * message. That copy is stamped with the returned ID, a sending status and the current login user,
 * then announced as onMessageSendBegin through MessageEventDispatcher.
 */
package io.trtc.tuikit.atomicxcore.impl.message

import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageSenderInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.impl.common.AtomicMetrics
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.MessageEventDispatcher

/// Conversation message input store
class ConversationMessageInputStore(override val conversationID: String) : MessageInputStore(conversationID) {
    
    /**
     * Metrics are reported before any validation, so sends that fail with 6017 are counted as
     * well.
     */
    override fun sendMessage(message: MessageInfo, handler: CompletionHandler?) {
        // Report message input metrics
        DataReport.reportAtomicMetrics(AtomicMetrics.MESSAGE_INPUT)
        
        // Create IMSDK V2 native message object
        var imMessage: V2TIMMessage? = message.rawMessage
        // A prebuilt rawMessage wins: the body and type are then ignored and nothing below is
        // created.
        if (imMessage == null) {
            val messageBody = message.messageBody
            // With no body and no rawMessage, imMessage stays null and the send fails with 6017.
            if (messageBody != null) {
                when (message.messageType) {
                    MessageType.TEXT -> {
                        val text = messageBody.text
                        if (text != null) {
                            imMessage = V2TIMManager.getMessageManager().createTextMessage(text)
                            // Handle mentioned users if present
                            if (message.atUserList.isNotEmpty() && imMessage != null) {
                                // Mentions wrap the plain text message in an at-signed one, and
                                // atUserList is handed over as a new ArrayList.
                                imMessage = V2TIMManager.getMessageManager().createAtSignedGroupMessage(imMessage, ArrayList(message.atUserList))
                            }
                        }
                    }
                    MessageType.IMAGE -> {
                        // Each media case yields null when a required path or field is missing,
                        // which falls through to the 6017 failure; only the original image path is
                        // used here.
                        imMessage = messageBody.originalImagePath?.let {
                            V2TIMManager.getMessageManager().createImageMessage(it)
                        }
                    }
                    MessageType.SOUND -> {
                        imMessage = messageBody.soundPath?.let {
                            V2TIMManager.getMessageManager().createSoundMessage(it, messageBody.soundDuration)
                        }
                    }
                    MessageType.FILE -> {
                        // Both the path and the file name are required; if either is null,
                        // imMessage stays null.
                        imMessage = messageBody.filePath?.let { path ->
                            messageBody.fileName?.let { name ->
                                V2TIMManager.getMessageManager().createFileMessage(path, name)
                            }
                        }
                    }
                    MessageType.VIDEO -> {
                        // The path, snapshot path and videoType must all be present, while the
                        // duration is passed as is.
                        imMessage = messageBody.videoPath?.let { videoPath ->
                            messageBody.videoSnapshotPath?.let { snapshotPath ->
                                messageBody.videoType?.let { videoType ->
                                    V2TIMManager.getMessageManager().createVideoMessage(
                                        videoPath,
                                        videoType,
                                        messageBody.videoDuration,
                                        snapshotPath
                                    )
                                }
                            }
                        }
                    }
                    MessageType.FACE -> {
                        // faceName is sent as its byte encoding together with faceIndex; without a
                        // name, no message is built.
                        imMessage = messageBody.faceName?.let {
                            V2TIMManager.getMessageManager().createFaceMessage(
                                messageBody.faceIndex,
                                it.toByteArray()
                            )
                        }
                    }
                    MessageType.CUSTOM -> {
                        val customBody = messageBody.customMessage
                        val data = customBody?.data
                        // Only data is required; description and extensionInfo may be null and are
                        // passed through unchanged.
                        if (customBody != null && data != null) {
                            imMessage = V2TIMManager.getMessageManager().createCustomMessage(
                                data,
                                messageBody.customMessage?.description,
                                messageBody.customMessage?.extensionInfo
                            )
                        }
                    }
                    else -> {
                        // Any other message type cannot be built from a body and leads to the 6017
                        // failure.
                        imMessage = null
                    }
                }
            }
        }
        
        // On this path the handler is the only signal: nothing is sent and no begin event is
        // dispatched.
        if (imMessage == null) {
            handler?.onFailure(6017, "Failed to create im message")
            return
        }
        
        // These two flags are applied to built and raw messages alike, replacing whatever a raw
        // message carried.
        imMessage.isNeedReadReceipt = message.needReadReceipt
        imMessage.setSupportMessageExtension(message.supportExtension)
        
        // Parse conversation ID
        val userID = if (conversationID.startsWith("c2c_")) {
            // Strips the prefix, e.g. "c2c_alice" gives userID "alice"; an ID with neither prefix
            // leaves both targets null.
            conversationID.replaceFirst("c2c_", "")
        } else null
        // For example, "group_team1" gives groupID "team1"; because the prefixes differ, at most
        // one of userID and groupID is non-null.
        val groupID = if (conversationID.startsWith("group_")) {
            conversationID.replaceFirst("group_", "")
        } else null
        
        // Create offline push info
        val offlinePushInfo = message.offlinePushInfo?.let { pushInfo ->
            V2TIMOfflinePushInfo().apply {
                // offlinePushInfo stays null when the message has no push info; otherwise the
                // title and description are copied directly.
                title = pushInfo.title
                desc = pushInfo.description
                
                val ext = pushInfo.extensionInfo
                // Each extension key is applied only when its value has the expected type, e.g. an
                // "iOSPushType" given as the String "1" is skipped silently; keys not listed here
                // are never read.
                ext["ext"]?.let { if (it is String) setExt(it.toByteArray()) }
                ext["iOSSound"]?.let { if (it is String) setIOSSound(it) }
                ext["iOSInterruptionLevel"]?.let { if (it is String) setIOSInterruptionLevel(it) }
                ext["iOSImage"]?.let { if (it is String) setIOSImage(it) }
                ext["iOSPushType"]?.let { if (it is Int) setIOSPushType(it) }
                ext["ignoreIOSBadge"]?.let { if (it is Boolean) setIgnoreIOSBadge(it) }
                ext["enableIOSBackgroundNotification"]?.let { if (it is Boolean) enableIOSBackgroundNotification(it) }
                ext["AndroidSound"]?.let { if (it is String) setAndroidSound(it) }
                ext["AndroidOPPOChannelID"]?.let { if (it is String) setAndroidOPPOChannelID(it) }
                ext["AndroidFCMChannelID"]?.let { if (it is String) setAndroidFCMChannelID(it) }
                ext["AndroidXiaoMiChannelID"]?.let { if (it is String) setAndroidXiaoMiChannelID(it) }
                ext["AndroidVIVOCategory"]?.let { if (it is String) setAndroidVIVOCategory(it) }
                ext["AndroidHuaWeiCategory"]?.let { if (it is String) setAndroidHuaWeiCategory(it) }
                ext["AndroidOPPOCategory"]?.let { if (it is String) setAndroidOPPOCategory(it) }
                ext["AndroidHonorImportance"]?.let { if (it is String) setAndroidHonorImportance(it) }
                ext["AndroidHuaWeiImage"]?.let { if (it is String) setAndroidHuaWeiImage(it) }
                ext["AndroidHonorImage"]?.let { if (it is String) setAndroidHonorImage(it) }
                ext["AndroidFCMImage"]?.let { if (it is String) setAndroidFCMImage(it) }
                ext["AndroidVIVOClassification"]?.let { if (it is Int) setAndroidVIVOClassification(it) }
                ext["AndroidOPPONotifyLevel"]?.let { if (it is Int) setAndroidOPPONotifyLevel(it) }
                ext["AndroidMeizuNotifyType"]?.let { if (it is Int) setAndroidMeizuNotifyType(it) }
                ext["HarmonyImage"]?.let { if (it is String) setHarmonyImage(it) }
                ext["HarmonyCategory"]?.let { if (it is String) setHarmonyCategory(it) }
                ext["ignoreHarmonyBadge"]?.let { if (it is Boolean) setIgnoreHarmonyBadge(it) }
                ext["disablePush"]?.let { if (it is Boolean) disablePush(it) }
            }
        }
        
        // Create message copy for tracking
        val messageCopy = message.copy()
        
        // Send the message
        messageCopy.msgID = V2TIMManager.getMessageManager().sendMessage(
            imMessage,
            userID,
            groupID,
            2,
            false, // onlineUserOnly
            offlinePushInfo,
            SendMessageCallback(this, messageCopy, handler)
        )
        // These fields are filled only after sendMessage has returned, on the same object already
        // handed to SendMessageCallback; msgID comes from sendMessage's return value.
        messageCopy.isSelf = true
        messageCopy.rawMessage = imMessage
        // The timestamp is read from the native message after the send call, not from the caller's
        // MessageInfo.
        messageCopy.timestamp = imMessage.timestamp
        messageCopy.status = MessageStatus.SENDING
        
        // Set sender info from LoginStore
        val userInfo = LoginStore.shared.loginState.loginUserInfo.value
        // With no logged-in user info, sender keeps whatever value the copy already carried.
        if (userInfo != null) {
            messageCopy.sender = MessageSenderInfo(
                userInfo.userID,
                userInfo.avatarURL,
                userInfo.nickname
            )
        }
        
        // Dispatch onBegin event
        MessageEventDispatcher.dispatchEvent(
            "onMessageSendBegin",
            mapOf(
                "conversationID" to conversationID,
                "message" to messageCopy
            )
        )
    }
}
