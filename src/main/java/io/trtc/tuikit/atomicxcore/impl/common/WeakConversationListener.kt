/*
 * Wraps an IM conversation listener through a WeakReference so registering it with the
 * conversation manager does not keep the real listener alive. Every override first looks up the
 * target; while it exists the event is forwarded with its arguments unchanged. After the target
 * has been collected, the next event of any kind removes this wrapper from the conversation
 * manager and is dropped, so cleanup happens lazily on the first event after collection, not at
 * collection time. The wrapper, not the target, must be what was registered for that removal to
 * take effect.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListFilter
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import java.lang.ref.WeakReference

/**
 * Extends the SDK listener class, so any callback not overridden below falls back to the base
 * behaviour rather than reaching the target.
 */
internal class WeakConversationListener(target: V2TIMConversationListener) : V2TIMConversationListener() {
    /**
     * The only state; nothing else is stored, so a wrapper whose target is gone stays registered
     * until some event arrives.
     */
    private val targetRef = WeakReference(target)

    /**
     * New conversations are forwarded as the same list instance the SDK delivered.
     */
    override fun onNewConversation(conversationList: List<V2TIMConversation>) {
        val target = targetRef.get() ?: run {
            // Unregisters this wrapper from inside its own callback; this event is lost and no
            // later ones reach it.
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onNewConversation(conversationList)
    }

    override fun onConversationChanged(conversationList: List<V2TIMConversation>) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationChanged(conversationList)
    }

    /**
     * groupName and the list, including its elements, may be null and are forwarded unchanged.
     */
    override fun onConversationGroupCreated(groupName: String?, conversationList: List<V2TIMConversation?>?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationGroupCreated(groupName, conversationList)
    }

    override fun onConversationGroupDeleted(groupName: String?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationGroupDeleted(groupName)
    }

    /**
     * Both old and new names may be null; the target receives them as given.
     */
    override fun onConversationGroupNameChanged(oldName: String?, newName: String?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationGroupNameChanged(oldName, newName)
    }

    override fun onConversationsAddedToGroup(groupName: String?, conversationList: List<V2TIMConversation?>?) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationsAddedToGroup(groupName, conversationList)
    }

    override fun onConversationDeleted(conversationIDList: List<String>) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationDeleted(conversationIDList)
    }

    /**
     * reason is forwarded as the raw integer from the SDK, with no mapping done here.
     */
    override fun onConversationsDeletedFromGroup(
        groupName: String?,
        conversationList: List<V2TIMConversation?>?,
        reason: Int
    ) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onConversationsDeletedFromGroup(groupName, conversationList, reason)
    }

    /**
     * The filter may be null; the count is passed through as a Long without change.
     */
    override fun onUnreadMessageCountChangedByFilter(filter: V2TIMConversationListFilter?, totalUnreadCount: Long) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onUnreadMessageCountChangedByFilter(filter, totalUnreadCount)
    }

    /**
     * The three sync callbacks take no arguments but follow the same check, so a sync event can
     * also be the one that triggers unregistration.
     */
    override fun onSyncServerFailed() {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onSyncServerFailed()
    }

    override fun onSyncServerFinish() {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onSyncServerFinish()
    }

    override fun onSyncServerStart() {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onSyncServerStart()
    }

    /**
     * The last handler: the total unread count is forwarded unchanged, or the wrapper unregisters
     * itself if the target is gone.
     */
    override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) {
        val target = targetRef.get() ?: run {
            V2TIMManager.getConversationManager().removeConversationListener(this)
            return
        }
        target.onTotalUnreadMessageCountChanged(totalUnreadCount)
    }
}
