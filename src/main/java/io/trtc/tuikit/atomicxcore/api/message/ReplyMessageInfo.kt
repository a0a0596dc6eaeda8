/*
 * Describes the message a reply quotes: its ID, sender, abstract, status, type and body, all
 * optional, and makes it parcelable. The three strings are written directly because writeString
 * accepts null. Each of the other three fields gets an int flag, 1 or 0, followed by its data only
 * when the flag is 1. createFromParcel reads the same sequence in the same order.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcel
import android.os.Parcelable

data class ReplyMessageInfo(
    /**
     * Quoted (replied to) message ID
     */
    var msgID: String?,

    /**
     * Quoted message sender ID
     */
    var msgSender: String?,

    /**
     * Quoted message abstract
     */
    var msgAbstract: String?,

    /**
     * Quoted message status
     */
    var msgStatus: MessageStatus?,

    /**
     * Quoted message type
     */
    var messageType: MessageType?,

    /**
     * Quoted message body
     */
    var messageBody: MessageBody?,
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ReplyMessageInfo> {
        override fun createFromParcel(parcel: Parcel): ReplyMessageInfo {
            val msgID = parcel.readString()
            val msgSender = parcel.readString()
            val msgAbstract = parcel.readString()

            // Enums travel by constant name, not by their int value, so valueOf needs the name to
            // match a MessageStatus constant. For example, flag 1 followed by "SENDING" yields
            // SENDING.
            val msgStatus = if (parcel.readInt() != 0) {
                MessageStatus.valueOf(parcel.readString()!!)
            } else null

            val messageType = if (parcel.readInt() != 0) {
                MessageType.valueOf(parcel.readString()!!)
            } else null

            // The body is read in place by MessageBody's own creator. Whatever
            // MessageBody.writeToParcel wrote must be consumed fully here, or every later read
            // falls out of step.
            val messageBody = if (parcel.readInt() != 0) {
                MessageBody.CREATOR.createFromParcel(parcel)
            } else null

            return ReplyMessageInfo(
                msgID = msgID,
                msgSender = msgSender,
                msgAbstract = msgAbstract,
                msgStatus = msgStatus,
                messageType = messageType,
                messageBody = messageBody
            )
        }

        override fun newArray(size: Int): Array<ReplyMessageInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msgID)
        parcel.writeString(msgSender)
        parcel.writeString(msgAbstract)

        val msgStatus = this.msgStatus
        if (msgStatus != null) {
            parcel.writeInt(1)
            parcel.writeString(msgStatus.name)
        } else {
            parcel.writeInt(0)
        }

        val messageType = this.messageType
        if (messageType != null) {
            parcel.writeInt(1)
            parcel.writeString(messageType.name)
        } else {
            parcel.writeInt(0)
        }

        val messageBody = this.messageBody
        if (messageBody != null) {
            parcel.writeInt(1)
            messageBody.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }
}
