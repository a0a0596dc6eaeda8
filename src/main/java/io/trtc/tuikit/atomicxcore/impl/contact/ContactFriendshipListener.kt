/*
 * Copies SDK friendship events into the store's state flows. Blacklist events change both the
 * blacklist and the isInBlacklist flag on matching contacts. Friend add, change and delete events
 * edit the contact list. Application events add or remove entries by applicationID and reset the
 * unread count to the list size.
 */
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendshipListener
import kotlinx.coroutines.flow.update

class ContactFriendshipListener(
    private val store: ContactStoreImpl
) : V2TIMFriendshipListener() {

    override fun onBlackListAdd(infoList: List<V2TIMFriendInfo>?) {
        infoList?.let { list ->
            val blocked = list.map { ContactStoreImpl.toContactInfo(it).apply { isInBlacklist = true } }
            store.blacklist.update { current ->
                val existing = current.map { it.userID }.toHashSet()
                // Incoming users whose ID is already blacklisted are dropped, so existing entries
                // keep their data. Duplicates within the incoming list itself are not filtered.
                current + blocked.filter { it.userID !in existing }
            }
        }
        // This step runs even when infoList is null; orEmpty then matches nothing, so every
        // contact stays unchanged.
        store.contacts.update { current ->
            current.map { contact ->
                val blocked = infoList.orEmpty().any { it.userID == contact.userID }
                if (blocked) contact.copy(isInBlacklist = true) else contact
            }
        }
    }

    override fun onBlackListDeleted(userIDList: List<String>?) {
        userIDList?.let { ids ->
            store.blacklist.value = store.blacklist.value.filterNot { it.userID in ids }
        }
        // A contact leaves the blacklist here but stays in the contact list, with only its flag
        // cleared.
        store.contacts.update { current ->
            current.map { contact ->
                val unblocked = userIDList.orEmpty().contains(contact.userID)
                if (unblocked) contact.copy(isInBlacklist = false) else contact
            }
        }
    }

    override fun onFriendApplicationListAdded(applicationList: List<V2TIMFriendApplication>?) {
        applicationList?.let { list ->
            val newApps = ContactStoreImpl.toFriendApplicationInfoList(list)
            store.friendApplications.value = store.friendApplications.value.toMutableList().apply {
                newApps.forEach { app ->
                    val idx = indexOfFirst { it.applicationID == app.applicationID }
                    // An application with a known applicationID is replaced in place and keeps its
                    // position; an unseen one is appended.
                    if (idx >= 0) this[idx] = app else add(app)
                }
            }
            // The count is set to the full list size, not the number of new items. For example, 3
            // stored plus 2 incoming, one of which repeats an ID, gives 4.
            store.friendApplicationUnreadCount.value = store.friendApplications.value.size
        }
    }

    override fun onFriendApplicationListDeleted(userIDList: List<String>?) {
        userIDList?.let { ids ->
            store.friendApplications.value =
                store.friendApplications.value.filterNot { it.applicationID in ids }
            store.friendApplicationUnreadCount.value = store.friendApplications.value.size
        }
    }

    override fun onFriendApplicationListRead() {
        // Only the counter resets; the application list is left intact.
        store.friendApplicationUnreadCount.value = 0
    }

    override fun onFriendInfoChanged(infoList: List<V2TIMFriendInfo>?) {
        val changedMap = infoList?.associateBy { it?.userID }
        store.contacts.update { current ->
            current.map { contact ->
                changedMap?.get(contact.userID)?.let { changed ->
                    ContactStoreImpl.toContactInfo(changed).apply {
                        // The rebuilt entry is marked as a friend, and contacts missing from
                        // changedMap keep their existing object.
                        this.isFriend = true
                    }
                } ?: contact
            }
        }
    }

    override fun onFriendListAdded(users: List<V2TIMFriendInfo>?) {
        users?.let { list ->
            val added = list.map { ContactStoreImpl.toContactInfo(it).apply { this.isFriend = true } }
            store.contacts.update { current ->
                val existingIds = current.map { it.userID }.toHashSet()
                // A friend already present by user ID is not replaced, so re-adding it does not
                // refresh its stored data.
                current + added.filter { it.userID !in existingIds }
            }
        }
    }

    override fun onFriendListDeleted(userIDList: List<String>?) {
        userIDList?.let { ids ->
            store.contacts.value = store.contacts.value.filterNot { it.userID in ids }
        }
    }

}
