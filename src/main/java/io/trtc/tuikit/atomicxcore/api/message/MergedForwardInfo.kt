/*
 * Holds a merged-forward message's title, string list, text, two boolean switches and optional
 * OfflinePushInfo, and parcels them in a fixed order that createFromParcel reads back identically.
 * The nested OfflinePushInfo is written inline by its own writeToParcel, not as a tagged
 * Parcelable, so the reader calls its CREATOR directly.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

data class MergedForwardInfo(
    var title: String,
    var abstractList: List<String>? = null,
    var compatibleText: String = "",
    var needReadReceipt: Boolean = false,
    var supportExtension: Boolean = false,
    var offlinePushInfo: OfflinePushInfo? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeStringList(abstractList)
        dest.writeString(compatibleText)
        // Booleans are stored as 1 or 0, and any nonzero int is read back as true.
        dest.writeInt(if (needReadReceipt) 1 else 0)
        dest.writeInt(if (supportExtension) 1 else 0)
        // This 1/0 flag tells the reader whether an inline OfflinePushInfo block follows, since
        // that block carries no marker of its own.
        dest.writeInt(if (offlinePushInfo != null) 1 else 0)
        offlinePushInfo?.writeToParcel(dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MergedForwardInfo> = object : Parcelable.Creator<MergedForwardInfo> {
            override fun createFromParcel(source: Parcel): MergedForwardInfo {
                val title = source.readString()!!
                // createStringArrayList returns null when a null list was written, which matches
                // the nullable abstractList.
                val abstractList = source.createStringArrayList()
                val compatibleText = source.readString()!!
                val needReadReceipt = source.readInt() != 0
                val supportExtension = source.readInt() != 0
                val hasOfflinePushInfo = source.readInt() != 0
                val offlinePushInfo = if (hasOfflinePushInfo) {
                    OfflinePushInfo.CREATOR.createFromParcel(source)
                } else null
                return MergedForwardInfo(
                    title = title,
                    abstractList = abstractList,
                    compatibleText = compatibleText,
                    needReadReceipt = needReadReceipt,
                    supportExtension = supportExtension,
                    offlinePushInfo = offlinePushInfo
                )
            }

            override fun newArray(size: Int): Array<MergedForwardInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
