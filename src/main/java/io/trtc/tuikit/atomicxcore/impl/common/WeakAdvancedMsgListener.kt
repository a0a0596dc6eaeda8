package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageExtension
import com.tencent.imsdk.v2.V2TIMMessageReactionChangeInfo
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import java.lang.ref.WeakReference

/**
 * Registered with the message manager in place of the real listener, this holds the target only
 * weakly so the registration does not keep it alive.
 */
internal class WeakAdvancedMsgListener(target: V2TIMAdvancedMsgListener) : V2TIMAdvancedMsgListener() {
    /**
     * Once the target is garbage-collected, get() returns null and the wrapper has nothing to
     * forward to.
     */
    private val targetRef = WeakReference(target)

    /**
     * Each override follows one pattern: forward to the live target, or, if it is gone, unregister
     * this wrapper and drop the event.
     */
    override fun onRecvNewMessage(msg: V2TIMMessage) {
        val target = targetRef.get() ?: run {
            // This removes the wrapper itself, so detaching works only when the wrapper object,
            // not the target, was what was added; the event that triggers it is not delivered.
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvNewMessage(msg)
    }

    /**
     * Nullable arguments are passed on exactly as received, so the target must handle a null list
     * or null elements.
     */
    override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt?>?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvC2CReadReceipt(receiptList)
    }

    /**
     * Both msgID and extensions may be null here and are forwarded unchanged.
     */
    override fun onRecvMessageExtensionsChanged(msgID: String?, extensions: MutableList<V2TIMMessageExtension>?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvMessageExtensionsChanged(msgID, extensions)
    }

    override fun onRecvMessageExtensionsDeleted(msgID: String, extensionKeys: List<String>) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvMessageExtensionsDeleted(msgID, extensionKeys)
    }

    override fun onRecvMessageModified(msg: V2TIMMessage) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvMessageModified(msg)
    }

    /**
     * Same forward-or-unregister pattern; the change list is passed through without copying.
     */
    override fun onRecvMessageReactionsChanged(changedList: List<V2TIMMessageReactionChangeInfo>) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvMessageReactionsChanged(changedList)
    }

    override fun onRecvMessageReadReceipts(receiptList: List<V2TIMMessageReceipt>) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvMessageReadReceipts(receiptList)
    }

    /**
     * msgID, operateUser and reason may all be null and go to the target unchanged.
     */
    override fun onRecvMessageRevoked(msgID: String?, operateUser: V2TIMUserFullInfo?, reason: String?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onRecvMessageRevoked(msgID, operateUser, reason)
    }

    /**
     * The last handler; a callback the SDK adds later but that is not overridden here goes to the
     * base class, not the target.
     */
    override fun onGroupMessagePinned(groupID: String?, msg: V2TIMMessage?, isPinned: Boolean, operateUser: V2TIMGroupMemberInfo?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(this)
            return
        }
        target.onGroupMessagePinned(groupID, msg, isPinned, operateUser)
    }
}
