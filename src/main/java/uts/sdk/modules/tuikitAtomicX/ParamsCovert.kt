/*
 * Converts loosely typed parameter objects and strings from the UTS layer into the native SDK's
 * model and enum types. All methods sit in the companion object, keep no state, and can be called
 * in any order. Optional numbers are narrowed with toInt or toLong, and missing values fall back
 * to fixed defaults. String-to-enum mappings match exact, case-sensitive names and send any
 * unmatched input to a fallback constant. convertLiveInfo and convertBarrage delegate nested
 * fields to private helpers, and JSON text is parsed into a UTSJSONObject that falls back to an
 * empty object.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.api.barrage.Barrage
import io.trtc.tuikit.atomicxcore.api.barrage.BarrageType
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveUserInfo
import io.trtc.tuikit.atomicxcore.api.live.MoveSeatPolicy
import io.trtc.tuikit.atomicxcore.api.live.TakeSeatMode
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.Gender
import io.trtc.tuikit.atomicxcore.api.login.UserProfile

// 参数转换类，将UTS结构化的参数，转换成原生参数
public class ParamsCovert {
    companion object {

        /**
         * Builds a UserProfile field by field. A missing userID becomes "", and a missing gender
         * or allowType is parsed from 0. role, level and birthday stay null when absent, because
         * they are only converted, never defaulted.
         */
        fun convertUserProfile(userProfile: UserProfileParam): UserProfile {
            val profile = UserProfile()
            profile.userID = userProfile.userID ?: ""
            profile.nickname = userProfile.nickname
            profile.avatarURL = userProfile.avatarURL
            profile.selfSignature = userProfile.selfSignature
            profile.gender = Gender.parse(userProfile.gender?.toInt() ?: 0)
            profile.role = userProfile.role?.toInt()
            profile.level = userProfile.level?.toInt()
            profile.birthday = userProfile.birthday?.toLong()
            profile.allowType = AllowType.parse(userProfile.allowType?.toInt() ?: 0)
            return profile
        }

        /**
         * Copies a LiveInfoParam into a LiveInfo. liveID is passed through unchanged, but every
         * other field gets a default when absent: empty strings, false for message-disable and
         * keep-owner, true for public visibility, seats and gifts, 0 for counts and status, and
         * 600 for the layout template ID.
         */
        fun convertLiveInfo(liveInfo: LiveInfoParam): LiveInfo {
            val info = LiveInfo()
            info.liveID = liveInfo.liveID
            info.liveName = liveInfo.liveName ?: ""
            info.notice = liveInfo.notice ?: ""
            info.isMessageDisable = liveInfo.isMessageDisable ?: false
            info.isPublicVisible = liveInfo.isPublicVisible ?: true
            info.isSeatEnabled = liveInfo.isSeatEnabled ?: true
            info.keepOwnerOnSeat = liveInfo.keepOwnerOnSeat ?: false
            info.maxSeatCount = liveInfo.maxSeatCount?.toInt() ?: 0
            info.seatMode = convertTakeSeatMode(liveInfo.seatMode)
            info.seatLayoutTemplateID = liveInfo.seatLayoutTemplateID?.toInt() ?: 600
            info.coverURL = liveInfo.coverURL ?: ""
            info.backgroundURL = liveInfo.backgroundURL ?: ""
            // Rebuilds the category list with each element narrowed by toInt, so a null input
            // gives an empty list rather than null. For example, an input of [1, 3] gives a native
            // list of [1, 3].
            val categoryList = mutableListOf<Int>()
            liveInfo.categoryList?.forEach { category ->
                categoryList.add(category.toInt())
            }
            info.categoryList = categoryList
            info.activityStatus = liveInfo.activityStatus?.toInt() ?: 0
            info.totalViewerCount = liveInfo.totalViewerCount?.toInt() ?: 0
            info.isGiftEnabled = liveInfo.isGiftEnabled ?: true
            // metaData defaults to a new empty Map rather than null.
            info.metaData = liveInfo.metaData ?: Map()
            return info
        }

        /**
         * Only the exact string "FREE" selects FREE. A null value, lowercase "free" or any other
         * string gives APPLY.
         */
        private fun convertTakeSeatMode(seatMode: String?): TakeSeatMode {
            return when (seatMode) {
                "FREE" -> TakeSeatMode.FREE
                else -> TakeSeatMode.APPLY
            }
        }

        /**
         * Unrecognised or null names become NONE instead of being dropped, so the result holds one
         * flag for each input string.
         */
        private fun convertModifyFlag(flag: String?): LiveInfo.ModifyFlag {
            return when (flag) {
                "NOTICE" -> LiveInfo.ModifyFlag.NOTICE
                "IS_PUBLIC_VISIBLE" -> LiveInfo.ModifyFlag.IS_PUBLIC_VISIBLE
                "CATEGORY_LIST" -> LiveInfo.ModifyFlag.CATEGORY_LIST
                "BACKGROUND_URL" -> LiveInfo.ModifyFlag.BACKGROUND_URL
                "SEAT_LAYOUT_TEMPLATE_ID" -> LiveInfo.ModifyFlag.SEAT_LAYOUT_TEMPLATE_ID
                "LIVE_NAME" -> LiveInfo.ModifyFlag.LIVE_NAME
                "ACTIVITY_STATUS" -> LiveInfo.ModifyFlag.ACTIVITY_STATUS
                "SEAT_MODE" -> LiveInfo.ModifyFlag.SEAT_MODE
                "COVER_URL" -> LiveInfo.ModifyFlag.COVER_URL
                "IS_MESSAGE_DISABLE" -> LiveInfo.ModifyFlag.IS_MESSAGE_DISABLE
                else -> LiveInfo.ModifyFlag.NONE
            }
        }

        /**
         * Returns a UTSArray typed as List and keeps the input order. Null or empty input gives an
         * empty list. For example, ["NOTICE", "x"] becomes [NOTICE, NONE].
         */
        fun convertModifyFlagList(modifyFlagList: UTSArray<String>?): List<LiveInfo.ModifyFlag> {
            val array = UTSArray<LiveInfo.ModifyFlag>()
            modifyFlagList?.let { list ->
                if (list.length.toInt()>0) {
                    list.forEach { flag ->
                        array.push(convertModifyFlag(flag))
                    }
                }
            }
            return array
        }

        /**
         * A null or unknown policy falls back to ABORT_WHEN_OCCUPIED.
         */
        fun convertMoveSeatPolicy(policyType: String?): MoveSeatPolicy {
            return when (policyType) {
                "FORCE_REPLACE" -> MoveSeatPolicy.FORCE_REPLACE
                "SWAP_POSITION" -> MoveSeatPolicy.SWAP_POSITION
                else -> MoveSeatPolicy.ABORT_WHEN_OCCUPIED
            }
        }

        /**
         * Input names carry a VIDEOQUALITY_ prefix that the enum constants lack. Anything
         * unmatched, including "VIDEOQUALITY_360P" or a typo, gives QUALITY_360P.
         */
        fun covertVideoQuality(quality: String): VideoQuality {
            return when (quality) {
                "VIDEOQUALITY_540P" -> VideoQuality.QUALITY_540P
                "VIDEOQUALITY_720P" -> VideoQuality.QUALITY_720P
                "VIDEOQUALITY_1080P" -> VideoQuality.QUALITY_1080P
                else -> VideoQuality.QUALITY_360P
            }
        }

        /**
         * Builds a Barrage from local tip options. liveID is passed through, and the sender goes
         * through convertLiveUserInfo. sequence and timestamp default to 0, the message type
         * defaults to TEXT, and the text, businessID, data and extensionInfo default to empty.
         */
        fun convertBarrage(barrageParam: AppendLocalTipOptions): Barrage {
            val barrage = Barrage()
            barrage.liveID = barrageParam.liveID
            barrage.sender = convertLiveUserInfo(barrageParam.sender)
            barrage.sequence = barrageParam.sequence?.toLong() ?: 0L
            barrage.timestampInSecond = barrageParam.timestampInSecond?.toLong() ?: 0L
            barrage.messageType = convertMessageType(barrageParam.messageType)
            barrage.textContent = barrageParam.textContent ?: ""
            barrage.extensionInfo = barrageParam.extensionInfo ?: Map()
            barrage.businessID = barrageParam.businessID ?: ""
            barrage.data = barrageParam.data ?: ""
            return barrage 
        }

        /**
         * A null sender still yields a LiveUserInfo whose three fields are empty strings, so the
         * barrage built above always gets a non-null sender.
         */
        private fun convertLiveUserInfo (info:LiveUserInfoParam?):LiveUserInfo{
            val userInfo = LiveUserInfo()
            userInfo.userID = info?.userID ?: ""
            userInfo.userName = info?.userName ?: ""
            userInfo.avatarURL = info?.avatarURL ?: ""
            return userInfo
        }

        /**
         * Only "CUSTOM" selects CUSTOM; a null value or any other string gives TEXT.
         */
        private fun convertMessageType(messageType: String?): BarrageType {
            return when (messageType) {
                "CUSTOM" -> BarrageType.CUSTOM
                else -> BarrageType.TEXT
            }
        }

        /**
         * Matching is case-sensitive, and any name not listed maps to AudioChangerType.NONE.
         */
        fun convertAudioChangerType(changerType: String): AudioChangerType {
            return when (changerType) {
                "LITTLE_GIRL" -> AudioChangerType.LITTLE_GIRL
                "ETHEREAL" -> AudioChangerType.ETHEREAL
                "TRAPPED_BEAST" -> AudioChangerType.TRAPPED_BEAST
                "MAN" -> AudioChangerType.MAN
                "COLD" -> AudioChangerType.COLD
                "CHILD" -> AudioChangerType.CHILD
                "FATSO" -> AudioChangerType.FATSO
                "FOREIGNER" -> AudioChangerType.FOREIGNER
                "HEAVY_MACHINERY" -> AudioChangerType.HEAVY_MACHINERY
                "HEAVY_METAL" -> AudioChangerType.HEAVY_METAL
                "STRONG_CURRENT" -> AudioChangerType.STRONG_CURRENT
                else -> AudioChangerType.NONE
            }
        }

        /**
         * Matching is case-sensitive, and any name not listed, including an empty string, maps to
         * AudioReverbType.NONE.
         */
        fun convertAudioReverbType(reverbType: String): AudioReverbType {
            return when (reverbType) {
                "AUDITORIUM" -> AudioReverbType.AUDITORIUM
                "KTV" -> AudioReverbType.KTV
                "DEEP" -> AudioReverbType.DEEP
                "LOUD" -> AudioReverbType.LOUD
                "METALLIC" -> AudioReverbType.METALLIC
                "MAGNETIC" -> AudioReverbType.MAGNETIC
                "SMALL_ROOM" -> AudioReverbType.SMALL_ROOM
                else -> AudioReverbType.NONE
            }
        }

        /**
         * 输入字符串转换成JSON对象
         */
        fun convertJsonToUTSJSONObject(jsonData: String?): UTSJSONObject {
            // The same fresh empty object is returned for null input and after a failed parse, so
            // callers always receive a non-null UTSJSONObject.
            val obj: UTSJSONObject = UTSJSONObject()
            if (jsonData == null) {
                return obj
            }
            try {
                // If the parsed value is not a UTSJSONObject, the cast throws. That exception is
                // caught below just like a syntax error.
                return JSON.parse(jsonData) as UTSJSONObject
            } catch(err: Throwable) {
                // The error is logged and swallowed, and control falls through to return the empty
                // object.
                console.error("JSON parse failed:", err)
            }
            return obj
        }

    }
}
