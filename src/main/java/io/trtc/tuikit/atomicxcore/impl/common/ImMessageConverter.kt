/*
 * Converts a raw IM SDK message into the app-level MessageInfo model, including its status, its
 * type, a typed body and cached media paths. convertToMessageInfo works out status, type and body
 * in three separate when blocks and then puts them together. For media it calls
 * resolveLocalMediaPath, for recalled messages it calls buildRecallMessage, and for group tips it
 * calls getMemberDisplayName. The logged-in user is read from LoginStore.shared and the
 * application context from IMContext, so results depend on login state at the moment of
 * conversion. Text and sound bodies also read extra data from the message's localCustomData JSON.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.common.IMContext
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.api.message.CustomMessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MergedMessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageBody
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageSenderInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.api.message.SystemMessageInfo
import java.io.File

/**
 * Holds no state of its own; each function reads only its arguments plus the global login and IM
 * context singletons.
 */
object ImMessageConverter {

    /**
     * Status and type always get a value, but the body is null when the matching element is
     * missing, the element type is not handled, or a group tip type is outside the handled set.
     */
    fun convertToMessageInfo(imMessage: V2TIMMessage): MessageInfo {
        // A missing sender becomes an empty string so userID is non-null; the other profile fields
        // are copied as they are and may be null.
        val senderInfo = MessageSenderInfo(
            userID = imMessage.sender ?: "",
            nickname = imMessage.nickName,
            friendRemark = imMessage.friendRemark,
            avatarURL = imMessage.faceUrl,
            nameCard = imMessage.nameCard,
        )
        // The risk-content check runs first, so a flagged message reports VIOLATION whatever its
        // SDK status is, even status 6; unrecognised status codes fall through to INIT.
        val status = when {
            imMessage.hasRiskContent() -> MessageStatus.VIOLATION
            else -> when (imMessage.status) {
                V2TIMMessage.V2TIM_MSG_STATUS_SENDING -> MessageStatus.SENDING

                V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC -> MessageStatus.SEND_SUCCESS

                V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL -> MessageStatus.SEND_FAIL

                V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED -> MessageStatus.DELETED

                V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED -> MessageStatus.LOCAL_IMPORTED

                // recalled
                6 -> MessageStatus.RECALLED

                else -> MessageStatus.INIT
            }
        }

        // Status 6 is checked before the element type, so a recalled text message gets type SYSTEM
        // to match the recall body built below. Group tips also map to SYSTEM, so a SYSTEM message
        // may carry either a recall body or a group-change body.
        val type = when {
            // recalled messages are shown as system messages
            imMessage.status == 6 -> MessageType.SYSTEM

            else -> when (imMessage.elemType) {
                V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> MessageType.TEXT

                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> MessageType.CUSTOM

                V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> MessageType.IMAGE

                V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> MessageType.SOUND

                V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> MessageType.VIDEO

                V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> MessageType.FILE

                V2TIMMessage.V2TIM_ELEM_TYPE_FACE -> MessageType.FACE

                V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> MessageType.SYSTEM

                V2TIMMessage.V2TIM_ELEM_TYPE_MERGER -> MessageType.MERGED

                else -> MessageType.UNKNOWN
            }
        }

        // Status 6 is also checked first here, so no element content of a recalled message is
        // read. The recall info is built with a null revoker and a null reason, so
        // buildRecallMessage uses only the message's own revoker and sender fields, and the reason
        // is empty.
        val messageBody = when {
            imMessage.status == 6 ->
                MessageBody(
                    systemMessage = listOf(buildRecallMessage(imMessage, null, null))
                )

            else -> when (imMessage.elemType) {
                V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                    // The body is created before localCustomData is parsed, so missing or
                    // malformed local data still yields the plain text body.
                    val body = MessageBody(text = imMessage.textElem?.text)
                    // 从 localCustomData 解析翻译结果
                    imMessage.localCustomData?.let { localDataJson ->
                        try {
                            // localCustomData must hold a JSON object. Any parse failure is
                            // swallowed by the catch below, which leaves the translation fields
                            // unset.
                            val localData = org.json.JSONObject(localDataJson)
                            val translationObj = localData.optJSONObject("text_translation")
                            // An empty translation object is treated like an absent one, so
                            // translatedText stays at its default instead of becoming an empty
                            // map.
                            if (translationObj != null && translationObj.length() > 0) {
                                val translationMap = mutableMapOf<String, String>()
                                val keys = translationObj.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    // Each key of the translation object becomes a map key, and
                                    // optString turns a non-string value into its string form; for
                                    // example {"en":"hi","fr":"salut"} yields a two-entry map.
                                    translationMap[key] = translationObj.optString(key, "")
                                }
                                body.translatedText = translationMap
                            }
                            // The language is set only when it is non-empty, so a missing key and
                            // an empty string both leave translateLanguage unchanged.
                            val translationLang = localData.optString("text_translation_language", "")
                            if (translationLang.isNotEmpty()) {
                                body.translateLanguage = translationLang
                            }
                        } catch (e: Exception) {
                            // ignore parse error
                        }
                    }
                    body
                }

                // Data, description and extension are copied without being interpreted; a message
                // whose customElem is null produces a null body.
                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM ->
                    imMessage.customElem?.let { customElem ->
                        MessageBody(
                            customMessage = CustomMessageInfo(
                                data = customElem.data,
                                description = customElem.description,
                                extensionInfo = customElem.extension
                            )
                        )
                    }

                V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                    imMessage.imageElem?.let { imageElem ->
                        val body = MessageBody()
                        // Each entry of imageList is resolved on its own. exist starts as false
                        // for every entry, and the entry's numeric type, as a string, becomes the
                        // suffix of the cached file name.
                        imageElem.imageList.forEach { imageInfo ->
                            var exist = false
                            // The element's own path is the same for every entry, so when that
                            // file exists it is returned for each of them. Otherwise the lookup
                            // falls back to dataPath/image/<uuid>_<type>; for example uuid "abc"
                            // and type 1 give ".../image/abc_1".
                            val imagePath = resolveLocalMediaPath(MessageType.IMAGE, imageElem.path, imageInfo.uuid, imageInfo.type.toString()) { imageExist -> exist = imageExist }
                            when (imageInfo.type) {
                                // Only type 0 fills size, width and height, and it does so even
                                // when no local file exists. Entry types other than 0, 1 and 2 are
                                // ignored.
                                0 -> {
                                    if (exist) {
                                        body.originalImagePath = imagePath
                                    }
                                    body.originalImageSize = imageInfo.size.toInt()
                                    body.originalImageWidth = imageInfo.width
                                    body.originalImageHeight = imageInfo.height
                                }

                                // Types 1 and 2 contribute only a path, and only when the file is
                                // on disk, so their path fields stay unset for images that are not
                                // stored locally.
                                1 -> {
                                    if (exist) {
                                        body.thumbImagePath = imagePath
                                    }
                                }

                                2 -> {
                                    if (exist) {
                                        body.largeImagePath = imagePath
                                    }
                                }
                            }
                        }
                        body
                    }
                }

                // Duration and data size are set from the element whether or not the audio file is
                // present locally.
                V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                    imMessage.soundElem?.let { soundElem ->
                        val body = MessageBody(
                            soundDuration = soundElem.duration,
                            soundSize = soundElem.dataSize
                        )
                        // exist is written by the callback during resolveLocalMediaPath, so it
                        // must be declared before the call and read after it.
                        var exist = false
                        // When the element path is missing, the cached voice file is looked up as
                        // dataPath/voice/<uuid>.amr.
                        val soundPath =
                            resolveLocalMediaPath(MessageType.SOUND, soundElem.path, soundElem.uuid, "amr") { isExist -> exist = isExist }
                        if (exist) {
                            body.soundPath = soundPath
                        }
                        // 从 localCustomData 解析ASR语音转文本结果
                        imMessage.localCustomData?.let { localDataJson ->
                            try {
                                val localData = org.json.JSONObject(localDataJson)
                                // The speech-to-text result lives under its own key in the same
                                // localCustomData JSON used for text translations. An empty value
                                // is treated as having no transcript.
                                val voiceToText = localData.optString("voice_to_text", "")
                                if (voiceToText.isNotEmpty()) {
                                    body.asrText = voiceToText
                                }
                            } catch (e: Exception) {
                                // ignore parse error
                            }
                        }
                        body
                    }
                }

                V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO ->
                    imMessage.videoElem?.let {
                        // Size, duration and snapshot metadata are copied unconditionally; only
                        // the two paths depend on files being present.
                        val body = MessageBody(
                            videoSize = it.videoSize,
                            videoDuration = it.duration,
                            videoSnapshotSize = it.snapshotSize,
                            videoSnapshotWidth = it.snapshotWidth,
                            videoSnapshotHeight = it.snapshotHeight
                        )
                        var exist = false
                        // A null suffix means the cached name is just the UUID under the video
                        // folder, with no extension appended.
                        val videoSnapshotPath = resolveLocalMediaPath(MessageType.VIDEO, it.snapshotPath, it.snapshotUUID, null) { isExist -> exist = isExist }
                        if (exist) {
                            body.videoSnapshotPath = videoSnapshotPath
                        }
                        // exist is reset between the two lookups, so a present snapshot cannot
                        // mark a missing video as present.
                        exist = false
                        val videoPath = resolveLocalMediaPath(MessageType.VIDEO, it.videoPath, it.videoUUID, null) { isExist -> exist = isExist }
                        if (exist) {
                            body.videoPath = videoPath
                        }
                        body
                    }

                V2TIMMessage.V2TIM_ELEM_TYPE_FILE ->
                    imMessage.fileElem?.let { fileInfo ->
                        val body = MessageBody(
                            fileSize = fileInfo.fileSize,
                            fileName = fileInfo.fileName
                        )
                        var exist = false
                        // The file name is the suffix and is appended directly after the UUID with
                        // no separator; for example uuid "u1" and name "a.pdf" give
                        // ".../file/u1a.pdf".
                        val filePath = resolveLocalMediaPath(MessageType.FILE, fileInfo.path, fileInfo.uuid, fileInfo.fileName) { isExist -> exist = isExist }
                        if (exist) {
                            body.filePath = filePath
                        }
                        body
                    }

                V2TIMMessage.V2TIM_ELEM_TYPE_FACE -> {
                    // The face data bytes are decoded as UTF-8 to form the face name; null data
                    // gives a null name.
                    imMessage.faceElem?.let { faceElem ->
                        MessageBody(
                            faceIndex = faceElem.index,
                            faceName = faceElem.data?.let { String(it, Charsets.UTF_8) }
                        )
                    }
                }

                V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> {
                    // Only the listed tip types build a body. Any other tip type yields a null
                    // body, not an empty system list.
                    imMessage.groupTipsElem?.let { tips ->
                        // join, invite, quit, kicked, set admin, cancel admin,
                        // member info changed, group info changed, pin, unpin
                        if (tips.type in listOf(1, 2, 3, 4, 5, 6, 8, 7, 10, 11)) {
                            val sysGroupID = imMessage.groupID ?: ""
                            // A null operator gives an empty name; otherwise the name comes from
                            // the card, then the nickname, then the user ID.
                            val opName = getMemberDisplayName(tips.opMember)
                            val targetNames = tips.memberList?.map { getMemberDisplayName(it) } ?: emptyList()

                            val systemMessages: List<SystemMessageInfo> = when (tips.type) {
                                // join
                                1 -> {
                                    // For a join, the target members take priority and are joined
                                    // with ", ". When the list is empty, the operator is taken to
                                    // be the person who joined.
                                    val value = if (targetNames.isNotEmpty())
                                        targetNames.joinToString(", ")
                                    else
                                        opName

                                    listOf(SystemMessageInfo.JoinGroup(sysGroupID, value))
                                }

                                // invite
                                2 -> {
                                    // Invite, kick and admin changes join target names with "、"
                                    // instead of ", ". A single target yields just its name, and
                                    // no targets yield an empty string.
                                    val value = targetNames.joinToString("、")
                                    listOf(SystemMessageInfo.InviteToGroup(sysGroupID, opName, value))
                                }

                                // quit
                                3 ->
                                    listOf(SystemMessageInfo.QuitGroup(sysGroupID, opName))

                                // kicked
                                4 -> {
                                    val value = targetNames.joinToString("、")
                                    listOf(SystemMessageInfo.KickedFromGroup(sysGroupID, opName, value))
                                }

                                // set admin
                                5 -> {
                                    val value = targetNames.joinToString("、")
                                    listOf(SystemMessageInfo.SetGroupAdmin(sysGroupID, opName, value))
                                }

                                // cancel admin
                                6 -> {
                                    val value = targetNames.joinToString("、")
                                    listOf(SystemMessageInfo.CancelGroupAdmin(sysGroupID, opName, value))
                                }

                                // group info changed
                                7 -> {
                                    // One group-info tip can carry several changes, and each
                                    // produces its own entry in list order. Change types not
                                    // handled here are skipped. A null or empty change list yields
                                    // an empty list, but the body itself is still non-null.
                                    val result = mutableListOf<SystemMessageInfo>()
                                    tips.groupChangeInfoList?.forEach { changeInfo ->
                                        when (changeInfo.type) {
                                            // name
                                            1 -> {
                                                val value = changeInfo.value
                                                // Name and introduction changes with an empty value
                                                // are dropped, while notification and avatar changes
                                                // below are kept with an empty value.
                                                if (!value.isNullOrEmpty()) {
                                                    result += SystemMessageInfo.ChangeGroupName(
                                                        sysGroupID,
                                                        opName,
                                                        value
                                                    )
                                                }
                                            }

                                            // introduction
                                            2 -> {
                                                val value = changeInfo.value
                                                if (!value.isNullOrEmpty()) {
                                                    result += SystemMessageInfo.ChangeGroupIntroduction(
                                                        sysGroupID,
                                                        opName,
                                                        value
                                                    )
                                                }
                                            }

                                            // notification
                                            3 -> {
                                                val value = changeInfo.value.orEmpty()
                                                result += SystemMessageInfo.ChangeGroupNotification(
                                                    sysGroupID,
                                                    opName,
                                                    value
                                                )
                                            }

                                            // avatar
                                            4 -> {
                                                val value = changeInfo.value.orEmpty()
                                                result += SystemMessageInfo.ChangeGroupAvatar(
                                                    sysGroupID,
                                                    opName,
                                                    value
                                                )
                                            }

                                            // owner
                                            5 -> {
                                                // The new owner's name comes from the first target
                                                // member's display name, with the raw change value
                                                // as a fallback.
                                                val newOwnerName = if (targetNames.isNotEmpty())
                                                    targetNames.first()
                                                else
                                                    changeInfo.value.orEmpty()

                                                result += SystemMessageInfo.ChangeGroupOwner(
                                                    sysGroupID,
                                                    opName,
                                                    newOwnerName
                                                )
                                            }

                                            // mute all
                                            8 -> {
                                                val isMuteAll = changeInfo.boolValue
                                                result += SystemMessageInfo.ChangeGroupMuteAll(
                                                    sysGroupID,
                                                    opName,
                                                    isMuteAll
                                                )
                                            }

                                            // join approval option
                                            11 -> {
                                                // 0 maps to FORBID, 1 to AUTH and every other value
                                                // to ANY; the invite approval branch below uses the
                                                // same mapping.
                                                val option = when (changeInfo.intValue) {
                                                    0 -> GroupJoinOption.FORBID
                                                    1 -> GroupJoinOption.AUTH
                                                    else -> GroupJoinOption.ANY
                                                }
                                                result += SystemMessageInfo.ChangeJoinGroupApproval(
                                                    sysGroupID,
                                                    opName,
                                                    option
                                                )
                                            }

                                            // invite approval option
                                            12 -> {
                                                val option = when (changeInfo.intValue) {
                                                    0 -> GroupJoinOption.FORBID
                                                    1 -> GroupJoinOption.AUTH
                                                    else -> GroupJoinOption.ANY
                                                }
                                                result += SystemMessageInfo.ChangeInviteToGroupApproval(
                                                    sysGroupID,
                                                    opName,
                                                    option
                                                )
                                            }
                                        }
                                    }
                                    result
                                }

                                // member info changed
                                8 -> {
                                    // Only the first member change is used, so a tip listing
                                    // several members produces a single mute entry.
                                    val changeInfo = tips.memberChangeInfoList?.firstOrNull()
                                    if (changeInfo != null) {
                                        // targetIsSelf compares the changed user's ID with the
                                        // logged-in user's ID, which is read at conversion time.
                                        val targetUserID = changeInfo.userID
                                        val currentUserID =
                                            (LoginStore.shared.loginState.loginUserInfo.value as? UserProfile)?.userID
                                        val targetIsSelf = targetUserID == currentUserID
                                        // The target name comes from the memberList entry with the
                                        // same user ID. If none matches, or the ID is null, the
                                        // name is empty.
                                        val targetName = targetUserID?.let { changedUserID ->
                                            tips.memberList?.firstOrNull { it.userID == changedUserID }
                                                ?.let { getMemberDisplayName(it) }
                                        } ?: ""

                                        // muteTime is passed through unchanged; nothing here
                                        // interprets its value.
                                        val muteTime = changeInfo.muteTime
                                        listOf(SystemMessageInfo.MuteGroupMember(sysGroupID, opName, targetIsSelf, targetName, muteTime))
                                    } else {
                                        emptyList()
                                    }
                                }

                                // pin message
                                10 ->
                                    listOf(SystemMessageInfo.PinGroupMessage(sysGroupID, opName))

                                // unpin message
                                11 ->
                                    listOf(SystemMessageInfo.UnpinGroupMessage(sysGroupID, opName))

                                else -> emptyList()
                            }

                            // The body wraps whatever list was built, which may be empty for a
                            // type 7 tip with no usable changes or a type 8 tip with no member
                            // change.
                            MessageBody(systemMessage = systemMessages)
                        } else {
                            null
                        }
                    }
                }

                // A missing title becomes an empty string, and abstractList is passed through as
                // it is.
                V2TIMMessage.V2TIM_ELEM_TYPE_MERGER ->
                    imMessage.mergerElem?.let { merger ->
                        MessageBody(
                            mergedMessage = MergedMessageInfo(
                                title = merger.title ?: "",
                                abstractList = merger.abstractList
                            )
                        )
                    }

                else -> null
            }
        }

        // isSelf compares the sender with the logged-in user's ID at conversion time, so the same
        // message can convert differently before and after login. rawMessage keeps the SDK object
        // for callers that need fields not copied here.
        return MessageInfo(
            msgID = imMessage.msgID,
            sender = senderInfo,
            isSelf = imMessage.sender == (LoginStore.shared.loginState.loginUserInfo.value)?.userID,
            receiver = imMessage.userID,
            groupID = imMessage.groupID,
            timestamp = imMessage.timestamp,
            status = status,
            atUserList = imMessage.groupAtUserList,
            messageType = type,
            messageBody = messageBody,
            needReadReceipt = imMessage.isNeedReadReceipt,
            supportExtension = imMessage.isSupportMessageExtension,
            rawMessage = imMessage,
        )
    }

    /**
     * Returns a candidate path and reports through the callback whether a regular file exists
     * there. For the four media types the returned path is non-empty even when no file exists, so
     * callers must check the flag before using the path.
     */
    fun resolveLocalMediaPath(
        messageType: MessageType,
        path: String?,
        uuid: String?,
        suffix: String?,
        isLocalExistRef: (Boolean) -> Unit,
    ): String {
        var localPath = ""
        var isLocalExist = false
        var dataPath = ""
        
        // 构建数据路径：applicationContext.filesDir.path + "/atomicx_core_data" + type_path
        val applicationContext = IMContext.getInstance().applicationContext
        // The base directory is the app's internal files directory plus the atomicx_core_data
        // folder, with one subfolder per media type; other types use the file subfolder.
        dataPath = "${applicationContext?.filesDir?.absolutePath}/atomicx_core_data"
        dataPath += when (messageType) {
            MessageType.IMAGE -> "/image/"
            MessageType.VIDEO -> "/video/"
            MessageType.SOUND -> "/voice/"
            MessageType.FILE -> "/file/"
            else -> "/file/"
        }
        
        // The path supplied by the SDK wins only when it names an existing regular file; a
        // directory or a missing file there leads to the cache lookup.
        path?.let {
            if (it.isNotEmpty()) {
                val file = File(it)
                if (file.exists() && file.isFile()) {
                    localPath = it
                    isLocalExist = true
                }
            }
        }
        // Fallback names differ by type. Image joins uuid and suffix with "_"; video and sound add
        // "." plus the suffix only when one is given; file concatenates the two directly. A null
        // uuid or suffix counts as empty.
        if (!isLocalExist) {
            when (messageType) {
                MessageType.IMAGE -> {
                    localPath = dataPath + (uuid ?: "") + "_" + (suffix ?: "")
                }
                MessageType.VIDEO, MessageType.SOUND -> {
                    localPath = dataPath + (uuid ?: "")
                    suffix?.let {
                        localPath += "." + it
                    }
                }
                MessageType.FILE -> {
                    localPath = dataPath + (uuid ?: "") + (suffix ?: "")
                }
                else -> {}
            }
            // The existence check is repeated on the fallback path, so a false flag means neither
            // location holds a file.
            val file = File(localPath)
            if (file.exists() && file.isFile()) {
                isLocalExist = true
            }
        }
        // The callback runs synchronously, once per call, before the path is returned, which is
        // why callers can read their captured flag right after the call.
        isLocalExistRef(isLocalExist)
        return localPath
    }

    /**
     * The revoker comes from the message's revokerInfo when it has a non-empty user ID, otherwise
     * from the revoker argument. originContent becomes the recall reason, or an empty string when
     * null.
     */
    fun buildRecallMessage(
        message: V2TIMMessage,
        revoker: V2TIMUserFullInfo?,
        originContent: String?,
    ): SystemMessageInfo.RecallMessage {
        val actualRevoker = if (message.revokerInfo?.userID?.isNotEmpty() == true) {
            message.revokerInfo
        } else {
            revoker
        }

        val operatorId = message.sender ?: ""
        // The operator name is chosen in this order: revoker nickname, revoker user ID, message
        // nickname, sender ID, then an empty string. For example, a revoker with ID "u2" and no
        // nickname gives "u2".
        val operateUser: String = if (!actualRevoker?.nickName.isNullOrEmpty()) {
            actualRevoker?.nickName ?: ""
        } else if (!actualRevoker?.userID.isNullOrEmpty()) {
            actualRevoker?.userID ?: ""
        } else if (!message.nickName.isNullOrEmpty()) {
            message.nickName
        } else {
            message.sender
        } ?: ""

        // A recall counts as a group recall only when groupID is non-empty.
        val isGroup = !message.groupID.isNullOrEmpty()
        // With a known revoker the flag is true only when that revoker is the sender and the
        // message is the current user's; without a revoker it simply follows isSelf.
        val isRevokedByAdmin = if (!actualRevoker?.userID.isNullOrEmpty()) {
            actualRevoker?.userID == operatorId && message.isSelf
        } else {
            message.isSelf
        }

        return SystemMessageInfo.RecallMessage(
            groupID = message.groupID ?: "",
            recallMessageOperator = operateUser,
            isRecalledBySelf = isRevokedByAdmin,
            isInGroup = isGroup,
            recallReason = originContent ?: ""
        )
    }

    /**
     * The name card comes first, then the nickname, then the user ID, with empty strings counted
     * as absent for the first two; a null member gives an empty string.
     */
    fun getMemberDisplayName(info: V2TIMGroupMemberInfo?): String {
        if (info == null) return ""
        return if (!info.nameCard.isNullOrEmpty()) {
            info.nameCard
        } else if (!info.nickName.isNullOrEmpty()) {
            info.nickName
        } else {
            info.userID
        }
    }
}
