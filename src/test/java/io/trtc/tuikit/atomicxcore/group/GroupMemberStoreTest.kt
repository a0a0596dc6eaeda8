package io.trtc.tuikit.atomicxcore.group

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.group.CreateGroupCompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.GroupStore
import io.trtc.tuikit.atomicxcore.api.group.GroupType
import io.trtc.tuikit.atomicxcore.api.group.MembersInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The server is a shared singleton, reset before each test and then filled with the users the
 * tests need.
 */
@RunWith(RobolectricTestRunner::class)
class GroupMemberStoreTest {
    private val server = IMServer.getInstance()
    /**
     * The group store is first used inside a test, so it is built after setUp has logged in.
     */
    private val groupStore by lazy { GroupStore.create() }

    @Before
    fun setUp() {
        server.reset()
        // The nickname is the userID with its first letter in upper case, e.g. "bob" gives "Bob";
        // the nickname checks below rely on this.
        listOf("bob", "carol").forEach { server.addUser(it, it.replaceFirstChar(Char::uppercase)) }
        // Every group the tests create is owned by "me".
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
    }

    /** A group owned by me with the given members, and its member store with all members fetched. */
    private fun group(type: GroupType, members: List<String>): GroupMemberStore {
        // Stays empty if creation fails, and the member store is then made for an empty ID.
        var created = ""
        groupStore.createGroup(type.value, "Team", null, null, members, object : CreateGroupCompletionHandler {
            override fun onSuccess(groupID: String) { created = groupID }
            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()
        // All members are fetched before the store is handed back, so its list starts full.
        return GroupMemberStore.create(created).also { store -> complete { store.fetchGroupMemberList(GroupMemberRole.ALL, it) } }
    }

    private fun GroupMemberStore.member(userID: String): GroupMember? =
        groupMemberState.groupMemberList.value.firstOrNull { it.userID == userID }

    @Test
    fun membersArePagedByRoleUntilTheEnd() {
        // With 60 members the first page takes MEMBER_PAGE_SIZE of them and one more fetch takes
        // the rest, so this test holds only while the page size is between 30 and 59.
        val ids = (1..60).map { "user$it" }
        ids.forEach { server.addUser(it, it) }
        val store = group(GroupType.WORK, ids)

        assertTrue(complete { store.fetchGroupMemberList(GroupMemberRole.MEMBER, it) }.succeeded)
        assertEquals(ids.take(IMServer.MEMBER_PAGE_SIZE), store.groupMemberState.groupMemberList.value.map { it.userID })
        assertTrue(store.groupMemberState.hasMoreGroupMembers.value)
        assertTrue(complete { store.fetchMoreGroupMemberList(it) }.succeeded)
        assertEquals(ids, store.groupMemberState.groupMemberList.value.map { it.userID })
        assertFalse(store.groupMemberState.hasMoreGroupMembers.value)
        // A fetch past the last page fails with 6017 instead of succeeding empty.
        assertEquals(6017, complete { store.fetchMoreGroupMemberList(it) }.code)

        // A new role filter replaces the list; "me" is the only owner.
        complete { store.fetchGroupMemberList(GroupMemberRole.OWNER, it) }
        assertEquals(listOf("me"), store.groupMemberState.groupMemberList.value.map { it.userID })
    }

    @Test
    fun addedAndDeletedMembersReachTheList() {
        val store = group(GroupType.WORK, emptyList())

        assertTrue(complete { store.addGroupMember(listOf("bob", "carol"), it) }.succeeded)
        // The owner comes first, then the added members in the order given.
        assertEquals(listOf("me", "bob", "carol"), store.groupMemberState.groupMemberList.value.map { it.userID })
        assertTrue(complete { store.deleteGroupMember(listOf("bob"), it) }.succeeded)
        assertEquals(listOf("me", "carol"), store.groupMemberState.groupMemberList.value.map { it.userID })

        var infos: List<GroupMember>? = null
        store.fetchGroupMembersInfo(listOf("carol"), object : MembersInfoCompletionHandler {
            override fun onSuccess(membersInfo: List<GroupMember>) { infos = membersInfo }
            override fun onFailure(code: Int, desc: String) {}
        })
        idleMain()
        assertEquals("Carol", infos?.single()?.nickname)
    }

    @Test
    fun membersJoiningAndLeavingElsewhereReachTheList() {
        val store = group(GroupType.MEETING, emptyList())

        // A join made on the server by another user reaches the store only after the looper is
        // drained.
        assertEquals(0, server.joinGroup("bob", store.groupID, null))
        idleMain()
        assertEquals("Bob", store.member("bob")?.nickname)
        assertEquals(0, server.quitGroup("bob", store.groupID))
        idleMain()
        assertNull(store.member("bob"))
    }

    @Test
    fun muteRoleOwnerAndNameCardChangesReachTheMembers() {
        val store = group(GroupType.WORK, listOf("bob", "carol"))

        // A nonzero mute time mutes the member and 0 unmutes them, both shown in the member list.
        assertTrue(complete { store.setGroupMemberMuteTime("bob", 60, it) }.succeeded)
        assertTrue(store.member("bob")!!.isMuted)
        complete { store.setGroupMemberMuteTime("bob", 0, it) }
        assertFalse(store.member("bob")!!.isMuted)

        assertTrue(complete { store.setGroupMemberRole("bob", GroupMemberRole.ADMIN, it) }.succeeded)
        assertEquals(GroupMemberRole.ADMIN, store.member("bob")?.role)
        assertTrue(complete { store.setSelfGroupNameCard("Boss", it) }.succeeded)
        assertEquals("Boss", store.member("me")?.nameCard)
        // The joined list is fetched first so that the mute-all change has an entry to update;
        // single() expects only this group.
        complete { groupStore.fetchJoinedGroupList(it) }
        assertTrue(complete { store.setMuteAllMembers(true, it) }.succeeded)
        assertEquals(true, groupStore.groupState.joinedGroupList.value.single().isAllMuted)

        // Handing over ownership changes two roles in the member list: carol becomes OWNER and
        // "me" becomes MEMBER.
        complete { groupStore.changeGroupOwner(store.groupID, "carol", it) }
        assertEquals(GroupMemberRole.OWNER, store.member("carol")?.role)
        assertEquals(GroupMemberRole.MEMBER, store.member("me")?.role)
    }

    @Test
    fun onlyHigherRolesChangeMembers() {
        val store = group(GroupType.WORK, listOf("bob", "carol"))
        // After the handover "me" is a plain member, so each change below is refused and the list
        // stays as it was.
        complete { groupStore.changeGroupOwner(store.groupID, "bob", it) }

        assertEquals(IMServer.ERR_NO_GROUP_PERMISSION, complete { store.setGroupMemberRole("carol", GroupMemberRole.ADMIN, it) }.code)
        assertEquals(IMServer.ERR_NO_GROUP_PERMISSION, complete { store.setGroupMemberMuteTime("bob", 60, it) }.code)
        assertEquals(IMServer.ERR_NO_GROUP_PERMISSION, complete { store.deleteGroupMember(listOf("carol"), it) }.code)
        assertEquals(listOf("me", "bob", "carol"), store.groupMemberState.groupMemberList.value.map { it.userID })
        assertFalse(store.member("bob")!!.isMuted)
    }
}
