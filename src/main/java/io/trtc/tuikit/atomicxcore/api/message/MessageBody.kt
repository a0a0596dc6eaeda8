/*
 * MessageBody holds the content of one chat message (text, translation, image, video, sound,
 * speech-to-text, file, face, system, custom and merged parts) and flattens it into an Android
 * Parcel so it can travel between components. writeToParcel writes every field in a fixed
 * sequence, and CREATOR.createFromParcel reads them back in exactly that sequence. A Parcel
 * carries no field names, so the two methods must change together: one missed, added or reordered
 * read shifts every later value. Each nullable non-string value is preceded by an int flag, 0 for
 * null and 1 for present.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

/**
 * Sizes, dimensions and durations are plain Ints that default to 0, so after a round trip an unset
 * value reads the same as a real zero.
 */
data class MessageBody(
    var text: String? = null,
    var translateLanguage: String? = null,
    var translatedText: Map<String, String>? = null,
    var originalImagePath: String? = null,
    var originalImageWidth: Int = 0,
    var originalImageHeight: Int = 0,
    var originalImageSize: Int = 0,
    var thumbImagePath: String? = null,
    var largeImagePath: String? = null,
    var videoPath: String? = null,
    var videoType: String? = null,
    var videoSize: Int = 0,
    var videoDuration: Int = 0,
    var videoSnapshotPath: String? = null,
    var videoSnapshotWidth: Int = 0,
    var videoSnapshotHeight: Int = 0,
    var videoSnapshotSize: Int = 0,
    var soundPath: String? = null,
    var soundSize: Int = 0,
    var soundDuration: Int = 0,
    var isSoundPlayed: Boolean? = null,
    var asrLanguage: String? = null,
    var asrText: String? = null,
    var filePath: String? = null,
    var fileName: String? = null,
    var fileSize: Int = 0,
    var faceIndex: Int = 0,
    var faceName: String? = null,
    var systemMessage: List<SystemMessageInfo>? = null,
    var customMessage: CustomMessageInfo? = null,
    var mergedMessage: MergedMessageInfo? = null
) : Parcelable {
    /**
     * Strings go through writeString, which accepts null, so only the map, Boolean, list and
     * nested objects need their own presence flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(translateLanguage)
        // The map is written as flag, entry count, then alternating key and value in iteration
        // order; for example {"en":"Hi","fr":"Salut"} becomes 1, 2, "en", "Hi", "fr", "Salut".
        if (translatedText == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(translatedText!!.size)
            for ((k, v) in translatedText!!) {
                parcel.writeString(k)
                parcel.writeString(v)
            }
        }
        parcel.writeString(originalImagePath)
        parcel.writeInt(originalImageWidth)
        parcel.writeInt(originalImageHeight)
        parcel.writeInt(originalImageSize)
        parcel.writeString(thumbImagePath)
        parcel.writeString(largeImagePath)
        parcel.writeString(videoPath)
        parcel.writeString(videoType)
        parcel.writeInt(videoSize)
        parcel.writeInt(videoDuration)
        parcel.writeString(videoSnapshotPath)
        parcel.writeInt(videoSnapshotWidth)
        parcel.writeInt(videoSnapshotHeight)
        parcel.writeInt(videoSnapshotSize)
        parcel.writeString(soundPath)
        parcel.writeInt(soundSize)
        parcel.writeInt(soundDuration)
        // A Boolean? takes one or two ints: null writes [0], false writes [1, 0] and true writes
        // [1, 1].
        if (isSoundPlayed == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isSoundPlayed!!) 1 else 0)
        }
        parcel.writeString(asrLanguage)
        parcel.writeString(asrText)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        parcel.writeInt(fileSize)
        parcel.writeInt(faceIndex)
        parcel.writeString(faceName)
        // Each element goes through writeParcelable, which also writes the element's class name so
        // the reader can find that class's creator.
        if (systemMessage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(systemMessage!!.size)
            systemMessage!!.forEach { parcel.writeParcelable(it, flags) }
        }
        // The nested objects write their own fields directly, with no class name, so the reader
        // must call the matching CREATOR explicitly.
        if (customMessage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            customMessage!!.writeToParcel(parcel, flags)
        }
        if (mergedMessage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            mergedMessage!!.writeToParcel(parcel, flags)
        }
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Naming the companion object CREATOR exposes a static field with that name, which the
     * Parcelable framework looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<MessageBody> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): MessageBody {
            val text = parcel.readString()
            val translateLanguage = parcel.readString()
            // The map is typed with nullable entries because readString may return null;
            // LinkedHashMap keeps entries in the order they were written.
            val translatedText = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val map = LinkedHashMap<String?, String?>(size)
                repeat(size) { map[parcel.readString()] = parcel.readString() }
                map
            }
            val originalImagePath = parcel.readString()
            val originalImageWidth = parcel.readInt()
            val originalImageHeight = parcel.readInt()
            val originalImageSize = parcel.readInt()
            val thumbImagePath = parcel.readString()
            val largeImagePath = parcel.readString()
            val videoPath = parcel.readString()
            val videoType = parcel.readString()
            val videoSize = parcel.readInt()
            val videoDuration = parcel.readInt()
            val videoSnapshotPath = parcel.readString()
            val videoSnapshotWidth = parcel.readInt()
            val videoSnapshotHeight = parcel.readInt()
            val videoSnapshotSize = parcel.readInt()
            val soundPath = parcel.readString()
            val soundSize = parcel.readInt()
            val soundDuration = parcel.readInt()
            // The second int is read only when the flag is nonzero, matching the one-int or
            // two-int form written above; any nonzero value becomes true.
            val isSoundPlayed = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val asrLanguage = parcel.readString()
            val asrText = parcel.readString()
            val filePath = parcel.readString()
            val fileName = parcel.readString()
            val fileSize = parcel.readInt()
            val faceIndex = parcel.readInt()
            val faceName = parcel.readString()
            val systemMessage = if (parcel.readInt() == 0) null else {
                val size = parcel.readInt()
                ArrayList<SystemMessageInfo?>(size).apply {
                    repeat(size) {
                        // MessageBody's class loader resolves the class name that writeParcelable
                        // stored for each element.
                        add(parcel.readParcelable(MessageBody::class.java.classLoader))
                    }
                }
            }
            // Each flag is read before its nested object, in the same order as the writes, custom
            // before merged.
            val customMessage = if (parcel.readInt() == 0) null else CustomMessageInfo.CREATOR.createFromParcel(parcel)
            val mergedMessage = if (parcel.readInt() == 0) null else MergedMessageInfo.CREATOR.createFromParcel(parcel)
            // Named arguments tie each local value to its property, so the constructor call does
            // not depend on the read order.
            return MessageBody(
                text = text,
                translateLanguage = translateLanguage,
                translatedText = translatedText as Map<String, String>?,
                originalImagePath = originalImagePath,
                originalImageWidth = originalImageWidth,
                originalImageHeight = originalImageHeight,
                originalImageSize = originalImageSize,
                thumbImagePath = thumbImagePath,
                largeImagePath = largeImagePath,
                videoPath = videoPath,
                videoType = videoType,
                videoSize = videoSize,
                videoDuration = videoDuration,
                videoSnapshotPath = videoSnapshotPath,
                videoSnapshotWidth = videoSnapshotWidth,
                videoSnapshotHeight = videoSnapshotHeight,
                videoSnapshotSize = videoSnapshotSize,
                soundPath = soundPath,
                soundSize = soundSize,
                soundDuration = soundDuration,
                isSoundPlayed = isSoundPlayed,
                asrLanguage = asrLanguage,
                asrText = asrText,
                filePath = filePath,
                fileName = fileName,
                fileSize = fileSize,
                faceIndex = faceIndex,
                faceName = faceName,
                systemMessage = systemMessage as List<SystemMessageInfo>?,
                customMessage = customMessage,
                mergedMessage = mergedMessage,
            )
        }

        /**
         * Returns an array of the requested length filled with nulls, which Parcel uses when it
         * reads arrays of MessageBody.
         */
        override fun newArray(size: Int): Array<MessageBody?> = arrayOfNulls(size)
    }
}
