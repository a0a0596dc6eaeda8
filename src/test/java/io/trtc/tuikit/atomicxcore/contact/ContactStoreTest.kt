/*
 * Drives a ContactStore, created fresh for each test, against the shared IMServer while logged in
 * as me, with bob and carol registered. Each test changes friendship, blacklist or friend
 * applications through the store or the server and then reads contactState; several also refetch
 * to show that the server kept the change, not only the local list. Refusals are checked by the
 * IMServer error code the completion carries.
 */
package io.trtc.tuikit.atomicxcore.contact

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.UserInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.login.AllowType
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.login.UserProfile
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContactStoreTest {
    private val server = IMServer.getInstance()
    private lateinit var store: ContactStore

    @Before
    fun setUp() {
        server.reset()
        server.addUser("bob", "Bob")
        server.addUser("carol", "Carol")
        // The login result is not checked; idleMain processes it before the store is created.
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
        store = ContactStore.create()
    }

    /**
     * Returns null when the user is not in the friend list, so assertions on a field of the result
     * also fail when the friend is missing.
     */
    private fun friend(userID: String): ContactInfo? =
        store.contactState.friendList.value.firstOrNull { it.userID == userID }

    /**
     * The new friend appears without any fetch; fetching afterwards confirms the remark passed to
     * addFriend and both relationship flags.
     */
    @Test
    fun addedFriendShowsInTheFriendList() {
        assertTrue(complete { store.addFriend("bob", "Bobby", "hi", it) }.succeeded)
        assertEquals(listOf("bob"), store.contactState.friendList.value.map { it.userID })

        assertTrue(complete { store.fetchFriendList(it) }.succeeded)
        assertEquals("Bobby", friend("bob")?.remark)
        assertEquals(true, friend("bob")?.isFriend)
        assertEquals(false, friend("bob")?.isInBlacklist)
    }

    /**
     * With allowType NEED_CONFIRM, bob's request arrives as a pending application carrying his
     * wording, counts as one unread, and leaves friendList empty. Clearing the unread count sets
     * it to 0, and accepting removes the application and adds bob as a friend.
     */
    @Test
    fun applicationFromAnotherUserAcceptedMakesAFriend() {
        complete { LoginStore.shared.setSelfInfo(UserProfile(userID = "me", allowType = AllowType.NEED_CONFIRM), it) }
        // sendFriendApplication returns 0 on success.
        assertEquals(0, server.sendFriendApplication("bob", "me", "hello"))
        idleMain()
        val application = store.contactState.friendApplicationList.value.single()
        assertEquals("bob", application.applicationID)
        assertEquals("hello", application.addWording)
        assertEquals(1, store.contactState.friendApplicationUnreadCount.value)
        assertTrue(store.contactState.friendList.value.isEmpty())

        assertTrue(complete { store.clearFriendApplicationUnreadCount(it) }.succeeded)
        assertEquals(0, store.contactState.friendApplicationUnreadCount.value)
        assertTrue(complete { store.acceptFriendApplication(application, it) }.succeeded)
        assertTrue(store.contactState.friendApplicationList.value.isEmpty())
        assertEquals("bob", friend("bob")?.userID)
    }

    /**
     * Once refused, the same application object cannot be accepted: the store reports
     * ERR_NO_APPLICATION and no friend is added.
     */
    @Test
    fun refusedApplicationIsGoneAndCannotBeAccepted() {
        complete { LoginStore.shared.setSelfInfo(UserProfile(userID = "me", allowType = AllowType.NEED_CONFIRM), it) }
        server.sendFriendApplication("bob", "me", "hello")
        idleMain()
        val application = store.contactState.friendApplicationList.value.single()

        assertTrue(complete { store.refuseFriendApplication(application, it) }.succeeded)
        assertTrue(store.contactState.friendApplicationList.value.isEmpty())
        val again = complete { store.acceptFriendApplication(application, it) }
        assertEquals(IMServer.ERR_NO_APPLICATION, again.code)
        assertTrue(store.contactState.friendList.value.isEmpty())
    }

    /**
     * Blacklisting moves bob from friendList to blackList; removing him from the blacklist puts
     * him back in friendList without adding him again.
     */
    @Test
    fun blacklistedFriendLeavesTheFriendListAndComesBackWhenRemoved() {
        complete { store.addFriend("bob", null, null, it) }

        assertTrue(complete { store.addToBlacklist("bob", it) }.succeeded)
        assertEquals(listOf("bob"), store.contactState.blackList.value.map { it.userID })
        assertTrue(store.contactState.friendList.value.isEmpty())
        assertTrue(complete { store.fetchBlackList(it) }.succeeded)
        assertEquals(true, store.contactState.blackList.value.single().isInBlacklist)

        assertTrue(complete { store.removeFromBlacklist("bob", it) }.succeeded)
        assertTrue(store.contactState.blackList.value.isEmpty())
        assertEquals("bob", friend("bob")?.userID)
    }

    /**
     * The remark and receive option show in the friend list right away and are still there after
     * fetchFriendList.
     */
    @Test
    fun remarkAndReceiveOptionReachTheFriendAndDeleteRemovesIt() {
        complete { store.addFriend("bob", null, null, it) }

        assertTrue(complete { store.setUserRemark("bob", "B", it) }.succeeded)
        assertTrue(complete { store.setReceiveMessageOpt("bob", ReceiveMessageOpt.NOT_NOTIFY, it) }.succeeded)
        assertEquals("B", friend("bob")?.remark)
        assertEquals(ReceiveMessageOpt.NOT_NOTIFY, friend("bob")?.receiveMessageOpt)
        complete { store.fetchFriendList(it) }
        assertEquals("B", friend("bob")?.remark)
        assertEquals(ReceiveMessageOpt.NOT_NOTIFY, friend("bob")?.receiveMessageOpt)

        assertTrue(complete { store.deleteFriend("bob", it) }.succeeded)
        assertTrue(store.contactState.friendList.value.isEmpty())
    }

    /**
     * fetchUserInfo merges several sources: the nickname from the profile, the remark and receive
     * option from friendship, and the blacklist flag; carol is not a friend but is blacklisted.
     */
    @Test
    fun userInfoJoinsProfileFriendshipBlacklistAndReceiveOption() {
        complete { store.addFriend("bob", "Bobby", null, it) }
        complete { store.setReceiveMessageOpt("bob", ReceiveMessageOpt.NOT_RECEIVE, it) }
        complete { store.addToBlacklist("carol", it) }
        // The handler runs only once idleMain drains the looper, so the result is captured in a
        // var and read afterwards.
        var infos: List<ContactInfo>? = null
        store.fetchUserInfo(listOf("bob", "carol"), object : UserInfoCompletionHandler {
            override fun onSuccess(userInfoList: List<ContactInfo>) { infos = userInfoList }
            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()

        // The test expects results in request order, bob then carol; infos!! fails if onSuccess
        // never ran.
        val (bob, carol) = infos!!
        assertEquals("Bob", bob.nickname)
        assertEquals("Bobby", bob.remark)
        assertEquals(true, bob.isFriend)
        assertEquals(ReceiveMessageOpt.NOT_RECEIVE, bob.receiveMessageOpt)
        assertEquals(false, carol.isFriend)
        assertEquals(true, carol.isInBlacklist)
    }

    /**
     * A single unknown id among known ones is enough to get onFailure with ERR_UNKNOWN_USER.
     */
    @Test
    fun userInfoOfAnUnknownUserFails() {
        var failedCode: Int? = null
        store.fetchUserInfo(listOf("bob", "nobody"), object : UserInfoCompletionHandler {
            override fun onSuccess(userInfoList: List<ContactInfo>) {}
            override fun onFailure(code: Int, desc: String) { failedCode = code }
        })
        idleMain()
        assertEquals(IMServer.ERR_UNKNOWN_USER, failedCode)
    }

    /**
     * Each refusal has its own code: adding a friend twice gives ERR_ALREADY_FRIEND, removing
     * someone not blacklisted gives ERR_NOT_IN_BLACKLIST, deleting a non-friend gives
     * ERR_NOT_FRIEND, and adding someone you blacklisted gives ERR_IN_SELF_BLACKLIST.
     */
    @Test
    fun refusalsForOneUserAreReportedAsFailures() {
        complete { store.addFriend("bob", null, null, it) }

        assertEquals(IMServer.ERR_ALREADY_FRIEND, complete { store.addFriend("bob", null, null, it) }.code)
        assertEquals(IMServer.ERR_NOT_IN_BLACKLIST, complete { store.removeFromBlacklist("bob", it) }.code)
        assertEquals(IMServer.ERR_NOT_FRIEND, complete { store.deleteFriend("carol", it) }.code)
        complete { store.addToBlacklist("carol", it) }
        val blocked = complete { store.addFriend("carol", null, null, it) }
        assertFalse(blocked.succeeded)
        assertEquals(IMServer.ERR_IN_SELF_BLACKLIST, blocked.code)
    }
}
