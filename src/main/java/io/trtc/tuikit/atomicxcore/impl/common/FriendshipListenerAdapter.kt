/*
 * Relays friendship, blacklist, friend-group, follower and official-account events from the IM SDK
 * to a listener held only through a weak reference, so registering this adapter does not by itself
 * keep that listener reachable. Every override takes the same path. It reads the reference; if the
 * reference is cleared, it unregisters the adapter from the friendship manager, and otherwise it
 * calls the matching method on the target with the arguments unchanged. The event that finds the
 * reference cleared is dropped rather than delivered. No state is kept besides the reference.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMOfficialAccountInfo
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import java.lang.ref.WeakReference

// Forwards events to a weakly held listener and unregisters itself once that listener is gone.
class FriendshipListenerAdapter(target: V2TIMFriendshipListener) : V2TIMFriendshipListener() {
    /**
     * This is the only link to the target. After the listener is garbage-collected, get() returns
     * null, and the next incoming callback, not the collection itself, triggers unregistration.
     */
    private val targetRef: WeakReference<V2TIMFriendshipListener> = WeakReference(target)

    /**
     * Blacklist additions. The list may be null and is passed to the target as is, because the
     * adapter performs no checks of its own.
     */
    override fun onBlackListAdd(list: MutableList<V2TIMFriendInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onBlackListAdd(list)
        }
    }

    /**
     * If the SDK delivers more events before the removal takes effect, each one finds the cleared
     * reference and repeats the removeFriendListener call.
     */
    override fun onBlackListDeleted(userList: MutableList<String>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onBlackListDeleted(userList)
        }
    }

    /**
     * The target receives the same list object the SDK supplied, not a copy.
     */
    override fun  onFriendApplicationListAdded(list: MutableList<V2TIMFriendApplication>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendApplicationListAdded(list)
        }
    }
        
    /**
     * Deleted applications arrive as user IDs and are forwarded unchanged.
     */
    override fun onFriendApplicationListDeleted(userIDList: MutableList<String>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendApplicationListDeleted(userIDList)
        }
    }
    
    /**
     * Carries no data, yet a cleared reference still triggers unregistration here, exactly as in
     * the methods with arguments.
     */
    override fun onFriendApplicationListRead() {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendApplicationListRead()
        }
    }
    
    /**
     * The group name and the friend list are forwarded in the order the SDK gives them.
     */
    override fun onFriendGroupCreated(groupName: String?, friendList: MutableList<V2TIMFriendInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendGroupCreated(groupName, friendList)
        }
    }
    
    /**
     * Deleted friend groups arrive by name only.
     */
    override fun onFriendGroupDeleted(nameList: MutableList<String>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendGroupDeleted(nameList)
        }
    }
    
    /**
     * Both the old and new names are forwarded; the signature allows either to be null.
     */
    override fun onFriendGroupNameChanged(oldName: String?, newName: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendGroupNameChanged(oldName, newName)
        }
    }
    
    /**
     * The changed friend records go straight through, with no merging into any local state.
     */
    override fun onFriendInfoChanged(infoList: MutableList<V2TIMFriendInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendInfoChanged(infoList)
        }
    }
    
    /**
     * New friends are forwarded as the SDK's own list.
     */
    override fun onFriendListAdded(list: MutableList<V2TIMFriendInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendListAdded(list)
        }
    }
    
    /**
     * Despite its name, infoList holds strings, and these are forwarded as received.
     */
    override fun onFriendListDeleted(infoList: MutableList<String>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendListDeleted(infoList)
        }
    }
    
    /**
     * A group name plus the affected friends; a null in either is passed on.
     */
    override fun onFriendsAddedToGroup(groupName: String?, userList: MutableList<V2TIMFriendInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendsAddedToGroup(groupName, userList)
        }
    }
    
    /**
     * Same shape as onFriendsAddedToGroup; removal from a group is forwarded the same way.
     */
    override fun onFriendsDeletedFromGroup(groupName: String?, userList: MutableList<V2TIMFriendInfo>?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onFriendsDeletedFromGroup(groupName, userList)
        }
    }
    
    /**
     * The boolean flag travels with the list. The adapter neither inspects the flag nor combines
     * successive partial lists.
     */
    override fun onMutualFollowersListChanged(followerInfoList: MutableList<V2TIMUserFullInfo>?, isMutualFollowersFull: Boolean) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onMutualFollowersListChanged(followerInfoList, isMutualFollowersFull)
        }
    }
    
    /**
     * Follower changes and their completeness flag reach the target untouched.
     */
    override fun onMyFollowersListChanged(userInfoList: MutableList<V2TIMUserFullInfo>?, isMyFollowersFull: Boolean) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onMyFollowersListChanged(userInfoList, isMyFollowersFull)
        }
    }
    
    /**
     * Same pattern for the following list: the list and flag are forwarded together.
     */
    override fun onMyFollowingListChanged(userInfoList: MutableList<V2TIMUserFullInfo>?, isMyFollowingListFull: Boolean) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onMyFollowingListChanged(userInfoList, isMyFollowingListFull)
        }
    }
    
    /**
     * Only the user ID is forwarded; the signature allows it to be null.
     */
    override fun onOfficialAccountDeleted(userID: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onOfficialAccountDeleted(userID)
        }
    }
    
    /**
     * The info object is handed over as the same reference the SDK supplied.
     */
    override fun onOfficialAccountInfoChanged(info: V2TIMOfficialAccountInfo?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onOfficialAccountInfoChanged(info)
        }
    }
    
    /**
     * Subscription events pass through like info changes, including a null info.
     */
    override fun onOfficialAccountSubscribed(info: V2TIMOfficialAccountInfo?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onOfficialAccountSubscribed(info)
        }
    }
    
    /**
     * Unsubscription carries just a user ID, forwarded as is.
     */
    override fun onOfficialAccountUnsubscribed(userID: String?) {
        val target = targetRef.get()
        if (target == null) {
            V2TIMManager.getFriendshipManager().removeFriendListener(this)
        } else {
            target.onOfficialAccountUnsubscribed(userID)
        }
    }
}
