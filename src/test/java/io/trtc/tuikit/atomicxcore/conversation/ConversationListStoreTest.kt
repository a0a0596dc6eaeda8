/*
 * Checks ConversationListStore and ConversationGroupStore against the shared IMServer, logged in
 * as me with bob and carol registered. Messages arrive through server.sendTextMessage followed by
 * idleMain, and a one-to-one conversation is addressed as c2c_ plus the user id. The listed
 * conversations follow the filter given to the last fetch, so tests fetch with a filter and then
 * check that later messages, marks or group changes update the list or leave it alone. Unread
 * counts reach the state at most once per 100 ms, so tests advance the main looper clock with
 * settle before reading them.
 */
package io.trtc.tuikit.atomicxcore.conversation

import android.os.Looper
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationFetchOption
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationInfo
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListFilter
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationType
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationListStoreTest {
    private val server = IMServer.getInstance()
    private lateinit var store: ConversationListStore

    @Before
    fun setUp() {
        server.reset()
        server.addUser("bob", "Bob")
        server.addUser("carol", "Carol")
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
        store = ConversationListStore.create()
    }

    private fun receive(from: String, text: String) {
        server.sendTextMessage(from, "me", null, text)
        idleMain()
    }

    /**
     * The default count of 100 is larger than the number of conversations any test creates, so one
     * page holds them all.
     */
    private fun fetch(filter: ConversationListFilter? = null, count: Int = 100) =
        complete { store.fetchConversationList(ConversationFetchOption(filter, count), it) }

    private fun ids() = store.conversationListState.conversationList.value.map { it.conversationID }

    private fun conversation(id: String): ConversationInfo? =
        store.conversationListState.conversationList.value.firstOrNull { it.conversationID == id }

    /** Lets the unread count reach the state (it is applied at most once per 100 ms). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Two messages from bob give an unread count of 2 and last message "there", and the total is
     * 2. Clearing brings both to 0 after settle, and asking the server for the total agrees.
     */
    @Test
    fun aMessageFromSomeoneRaisesTheUnreadCountUntilItIsCleared() {
        fetch()
        receive("bob", "hi")
        receive("bob", "there")
        settle()

        assertEquals(listOf("c2c_bob"), ids())
        assertEquals(2, conversation("c2c_bob")?.unreadCount)
        assertEquals("there", conversation("c2c_bob")?.lastMessage?.messageBody?.text)
        assertEquals(2L, store.conversationListState.totalUnreadCount.value)

        assertTrue(complete { store.clearConversationUnreadCount("c2c_bob", it) }.succeeded)
        settle()
        assertEquals(0, conversation("c2c_bob")?.unreadCount)
        assertEquals(0L, store.conversationListState.totalUnreadCount.value)
        assertTrue(complete { store.getConversationTotalUnreadCount(it) }.succeeded)
        assertEquals(0L, store.conversationListState.totalUnreadCount.value)
    }

    /**
     * Without pins, the conversation with the newest message comes first, so carol precedes bob. A
     * page of 1 leaves hasMore true; fetchMore appends bob and sets it false. Pinning bob moves
     * him ahead of carol, and pinning an unknown id fails with ERR_CONVERSATION_NOT_FOUND.
     */
    @Test
    fun pinnedConversationsComeFirstAndMoreComeInPages() {
        receive("bob", "1")
        receive("carol", "2")
        fetch(count = 1)
        assertEquals(listOf("c2c_carol"), ids())
        assertTrue(store.conversationListState.hasMoreConversation.value)
        assertTrue(complete { store.fetchMoreConversationList(it) }.succeeded)
        assertEquals(listOf("c2c_carol", "c2c_bob"), ids())
        assertFalse(store.conversationListState.hasMoreConversation.value)

        assertTrue(complete { store.pinConversation("c2c_bob", true, it) }.succeeded)
        assertEquals(listOf("c2c_bob", "c2c_carol"), ids())
        assertTrue(conversation("c2c_bob")!!.isPinned)
        assertEquals(IMServer.ERR_CONVERSATION_NOT_FOUND, complete { store.pinConversation("c2c_nobody", true, it) }.code)
    }

    /**
     * With a STAR filter only bob is listed, a new message from carol does not add her, and
     * unmarking bob empties the list; marking an unknown id fails with ERR_CONVERSATION_NOT_FOUND.
     */
    @Test
    fun aMarkedListHoldsOnlyMarkedConversations() {
        receive("bob", "1")
        receive("carol", "2")
        assertTrue(complete { store.markConversation(listOf("c2c_bob"), ConversationMarkType.STAR, true, it) }.succeeded)

        fetch(ConversationListFilter(markType = ConversationMarkType.STAR))
        assertEquals(listOf("c2c_bob"), ids())
        assertEquals(listOf(ConversationMarkType.STAR), conversation("c2c_bob")?.markList)
        receive("carol", "3")
        assertEquals(listOf("c2c_bob"), ids())

        assertTrue(complete { store.markConversation(listOf("c2c_bob"), ConversationMarkType.STAR, false, it) }.succeeded)
        assertTrue(ids().isEmpty())
        assertEquals(IMServer.ERR_CONVERSATION_NOT_FOUND,
            complete { store.markConversation(listOf("c2c_nobody"), ConversationMarkType.STAR, true, it) }.code)
    }

    /**
     * The team group exists before the C2C-filtered fetch and carol joins it later; her group
     * message must stay out of both the list and its unread total, so bob's one message leaves the
     * total at 1 in state and in the server query.
     */
    @Test
    fun aFilteredUnreadCountFollowsItsFilter() {
        server.createGroup("me", "team", "Meeting", "Team")
        fetch(ConversationListFilter(type = ConversationType.C2C))
        receive("bob", "1")
        server.joinGroup("carol", "team", null)
        server.sendTextMessage("carol", null, "team", "group")
        idleMain()
        settle()

        assertEquals(listOf("c2c_bob"), ids())
        assertEquals(1L, store.conversationListState.totalUnreadCount.value)
        assertTrue(complete { store.getConversationTotalUnreadCount(it) }.succeeded)
        assertEquals(1L, store.conversationListState.totalUnreadCount.value)
    }

    /**
     * Muting sets NOT_NOTIFY, and a draft set to "half" is cleared again by passing null. After
     * deletion, fetchConversationInfo fails until a new message brings the conversation back, and
     * the mute setting is still there. A bare user id instead of a conversation id is rejected
     * with 6017.
     */
    @Test
    fun muteDraftAndDeleteChangeOneConversation() {
        receive("bob", "hi")
        fetch()

        assertTrue(complete { store.muteConversation("c2c_bob", true, it) }.succeeded)
        assertEquals(ReceiveMessageOpt.NOT_NOTIFY, conversation("c2c_bob")?.receiveOption)
        assertTrue(complete { store.setConversationDraft("c2c_bob", "half", it) }.succeeded)
        assertEquals("half", conversation("c2c_bob")?.draft)
        assertTrue(complete { store.setConversationDraft("c2c_bob", null, it) }.succeeded)
        assertNull(conversation("c2c_bob")?.draft)

        assertTrue(complete { store.deleteConversation("c2c_bob", it) }.succeeded)
        assertTrue(ids().isEmpty())
        assertEquals(IMServer.ERR_CONVERSATION_NOT_FOUND, complete { store.fetchConversationInfo("c2c_bob", it) }.code)
        receive("bob", "again")
        assertTrue(complete { store.fetchConversationInfo("c2c_bob", it) }.succeeded)
        assertEquals(ReceiveMessageOpt.NOT_NOTIFY, conversation("c2c_bob")?.receiveOption)
        assertEquals(6017, complete { store.muteConversation("bob", true, it) }.code)
    }

    /**
     * The list is filtered by the group Work before that group exists. Creating it with bob lists
     * bob, adding carol lists both, and removing bob leaves carol; creating Work again fails with
     * ERR_CONVERSATION_GROUP. Renaming and refetching show only Job, deleting it empties the group
     * list, and an empty name or an empty conversation list is rejected with 6017.
     */
    @Test
    fun conversationGroupsAreCreatedRenamedFilledAndDeleted() {
        receive("bob", "1")
        receive("carol", "2")
        val groups = ConversationGroupStore.create()
        fetch(ConversationListFilter(conversationGroup = "Work"))

        assertTrue(complete { groups.createGroup("Work", listOf("c2c_bob"), it) }.succeeded)
        assertEquals(listOf("Work"), groups.conversationGroupState.groupList.value)
        assertEquals(listOf("c2c_bob"), ids())
        assertTrue(complete { groups.addConversationsToGroup("Work", listOf("c2c_carol"), it) }.succeeded)
        // Compared as a set because the order of the two grouped conversations is not part of what
        // is checked.
        assertEquals(setOf("c2c_bob", "c2c_carol"), ids().toSet())
        assertTrue(complete { groups.deleteConversationsFromGroup("Work", listOf("c2c_bob"), it) }.succeeded)
        assertEquals(listOf("c2c_carol"), ids())
        assertEquals(IMServer.ERR_CONVERSATION_GROUP, complete { groups.createGroup("Work", listOf("c2c_bob"), it) }.code)

        assertTrue(complete { groups.renameGroup("Work", "Job", it) }.succeeded)
        assertEquals(listOf("Job"), groups.conversationGroupState.groupList.value)
        assertTrue(complete { groups.fetchGroupList(it) }.succeeded)
        assertEquals(listOf("Job"), groups.conversationGroupState.groupList.value)
        assertTrue(complete { groups.deleteGroup("Job", it) }.succeeded)
        assertTrue(groups.conversationGroupState.groupList.value.isEmpty())
        assertEquals(6017, complete { groups.createGroup("", listOf("c2c_bob"), it) }.code)
        assertEquals(6017, complete { groups.addConversationsToGroup("Job", emptyList(), it) }.code)
    }
}
