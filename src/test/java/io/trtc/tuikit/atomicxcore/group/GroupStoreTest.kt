package io.trtc.tuikit.atomicxcore.group

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledResult
import io.trtc.tuikit.atomicxcore.api.group.GroupApplicationHandledStatus
import io.trtc.tuikit.atomicxcore.api.group.GroupInfo
import io.trtc.tuikit.atomicxcore.api.group.GroupInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupJoinOption
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroupStoreTest {
    private val server = IMServer.getInstance()
    /**
     * Created in setUp after the login.
     */
    private lateinit var store: GroupStore

    @Before
    fun setUp() {
        server.reset()
        server.addUser("bob", "Bob")
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
        store = GroupStore.create()
    }

    /**
     * Returns an empty ID when creation fails.
     */
    private fun createGroup(type: GroupType, members: List<String>? = null): String {
        var created = ""
        store.createGroup(type.value, "Team", null, null, members, object : CreateGroupCompletionHandler {
            override fun onSuccess(groupID: String) { created = groupID }
            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()
        return created
    }

    /**
     * Null when the fetch fails or returns no group; the dismissed-group test relies on this.
     */
    private fun groupInfo(groupID: String): GroupInfo? {
        var info: GroupInfo? = null
        store.fetchGroupInfo(listOf(groupID), object : GroupInfoCompletionHandler {
            override fun onSuccess(groupInfoList: List<GroupInfo>) { info = groupInfoList.firstOrNull() }
            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()
        return info
    }

    private fun joined(groupID: String): GroupInfo? =
        store.groupState.joinedGroupList.value.firstOrNull { it.groupID == groupID }

    @Test
    fun createdGroupIsJoinedWithMeAsOwner() {
        val groupID = createGroup(GroupType.PUBLIC, listOf("bob"))
        assertTrue(groupID.isNotEmpty())

        // The joined list fills only after this fetch.
        assertTrue(complete { store.fetchJoinedGroupList(it) }.succeeded)
        val group = joined(groupID)!!
        assertEquals(GroupMemberRole.OWNER, group.selfRole)
        assertEquals("me", group.groupOwner)
        // Two members: "me" and bob.
        assertEquals(2, group.memberCount)
        assertEquals("Team", groupInfo(groupID)?.groupName)
    }

    @Test
    fun joinAndQuitAnotherUsersGroup() {
        // 0 is the server's success code; bob owns the group, so "me" joins as a plain member and
        // the count becomes 2.
        assertEquals(0, server.createGroup("bob", "open", GroupType.MEETING.value, "Open"))

        assertTrue(complete { store.joinGroup("open", null, it) }.succeeded)
        complete { store.fetchJoinedGroupList(it) }
        assertEquals(GroupMemberRole.MEMBER, joined("open")?.selfRole)
        assertEquals(2, joined("open")?.memberCount)

        assertTrue(complete { store.quitGroup("open", it) }.succeeded)
        complete { store.fetchJoinedGroupList(it) }
        assertNull(joined("open"))
    }

    @Test
    fun joinRequestFromAnotherUserAcceptedMakesAMember() {
        val groupID = createGroup(GroupType.PUBLIC)
        // The joined list is fetched so the member count can be checked after the request is
        // accepted.
        complete { store.fetchJoinedGroupList(it) }

        // The request is made on the server as bob and reaches the store only after the looper is
        // drained.
        assertEquals(0, server.joinGroup("bob", groupID, "let me in"))
        idleMain()
        val request = store.groupState.groupApplicationList.value.single()
        assertEquals("bob", request.fromUser)
        assertEquals("let me in", request.requestMsg)
        assertEquals(GroupApplicationHandledStatus.UNHANDLED, request.handledStatus)
        assertEquals(1, store.groupState.groupApplicationUnreadCount.value)
        // Clearing the unread count leaves the application in the list.
        assertTrue(complete { store.clearGroupApplicationUnreadCount(it) }.succeeded)
        assertEquals(0, store.groupState.groupApplicationUnreadCount.value)

        assertTrue(complete { store.acceptGroupApplication(request, it) }.succeeded)
        // An accepted application stays in the list, marked as handled by me.
        val handled = store.groupState.groupApplicationList.value.single()
        assertEquals(GroupApplicationHandledStatus.BY_MYSELF, handled.handledStatus)
        assertEquals(GroupApplicationHandledResult.AGREED, handled.handledResult)
        // Two members: "me" and bob.
        assertEquals(2, joined(groupID)?.memberCount)
    }

    @Test
    fun refusedJoinRequestStaysHandledAndMakesNoMember() {
        val groupID = createGroup(GroupType.PUBLIC)
        server.joinGroup("bob", groupID, "let me in")
        idleMain()
        val request = store.groupState.groupApplicationList.value.single()

        assertTrue(complete { store.refuseGroupApplication(request, it) }.succeeded)
        assertEquals(GroupApplicationHandledResult.REFUSED, store.groupState.groupApplicationList.value.single().handledResult)
        // An application that has already been handled can't be accepted afterwards.
        assertEquals(IMServer.ERR_APPLICATION_HANDLED, complete { store.acceptGroupApplication(request, it) }.code)
        // The handled status survives a fresh fetch from the server, so it is kept there, not only
        // in the local list.
        complete { store.fetchGroupApplicationList(it) }
        assertEquals(GroupApplicationHandledStatus.BY_MYSELF, store.groupState.groupApplicationList.value.single().handledStatus)
        // Only "me" is a member after the refusal.
        assertEquals(1, groupInfo(groupID)?.memberCount)
    }

    @Test
    fun ownerMustHandOverBeforeQuittingAndOnlyTheOwnerDismisses() {
        val groupID = createGroup(GroupType.WORK, listOf("bob"))

        // The owner is refused until ownership is handed over.
        assertEquals(IMServer.ERR_OWNER_CANNOT_QUIT, complete { store.quitGroup(groupID, it) }.code)
        assertTrue(complete { store.changeGroupOwner(groupID, "bob", it) }.succeeded)
        assertEquals("bob", groupInfo(groupID)?.groupOwner)
        // After the handover "me" is a plain member, and the owner's rights go with the role.
        assertEquals(GroupMemberRole.MEMBER, groupInfo(groupID)?.selfRole)
        assertEquals(IMServer.ERR_NO_GROUP_PERMISSION, complete { store.dismissGroup(groupID, it) }.code)
        assertTrue(complete { store.quitGroup(groupID, it) }.succeeded)
    }

    @Test
    fun dismissedGroupIsGone() {
        val groupID = createGroup(GroupType.WORK)

        assertTrue(complete { store.dismissGroup(groupID, it) }.succeeded)
        // A dismissed group can no longer be fetched, and joining it fails.
        assertNull(groupInfo(groupID))
        assertEquals(IMServer.ERR_GROUP_NOT_FOUND, complete { store.joinGroup(groupID, null, it) }.code)
    }

    @Test
    fun settingsReachTheServerAndTheJoinedList() {
        val groupID = createGroup(GroupType.PUBLIC)
        complete { store.fetchJoinedGroupList(it) }

        assertTrue(complete { store.setGroupJoinOption(groupID, GroupJoinOption.FORBID, it) }.succeeded)
        assertTrue(complete { store.setGroupInviteOption(groupID, GroupJoinOption.ANY, it) }.succeeded)
        assertTrue(complete { store.setReceiveMessageOpt(groupID, ReceiveMessageOpt.NOT_NOTIFY, it) }.succeeded)
        // Only the named fields are set on GroupInfo; the others keep their defaults.
        assertTrue(complete { store.updateGroupProfile(GroupInfo(groupID, groupName = "Renamed", notice = "Hi"), it) }.succeeded)
        // Every setting is checked both in the local joined list and in a fresh fetch from the
        // server.
        for (group in listOf(joined(groupID)!!, groupInfo(groupID)!!)) {
            assertEquals(GroupJoinOption.FORBID, group.joinOption)
            assertEquals(GroupJoinOption.ANY, group.inviteOption)
            assertEquals(ReceiveMessageOpt.NOT_NOTIFY, group.receiveMessageOpt)
            assertEquals("Renamed", group.groupName)
            assertEquals("Hi", group.notice)
        }
        // With FORBID, a join on the server is refused.
        assertEquals(IMServer.ERR_JOIN_FORBIDDEN, server.joinGroup("bob", groupID, null))
    }

    @Test
    fun attributesFollowTheGroupAndFetchTakesTheKeysAsked() {
        val groupID = createGroup(GroupType.WORK, listOf("bob"))
        complete { store.fetchJoinedGroupList(it) }

        // Attributes set on the server by another member reach the joined entry.
        assertEquals(0, server.setGroupAttributes("bob", groupID, mapOf("topic" to "plans", "room" to "2")))
        idleMain()
        assertEquals(mapOf("topic" to "plans", "room" to "2"), joined(groupID)?.groupAttributes)
        assertTrue(complete { store.fetchGroupAttributes(groupID, listOf("room"), it) }.succeeded)
        // Fetching with a key list replaces the attributes with just those keys, so "topic" is
        // gone.
        assertEquals(mapOf("room" to "2"), joined(groupID)?.groupAttributes)
    }
}
