/*
 * Tests SearchStore's local and cloud searches against IMServer. The user me is signed in, and
 * bob, bobo and carol are known to the server. search fills the result lists, totals and has-more
 * flags in searchState. searchMore appends the next page of one type from the last search; past
 * the last page it still succeeds but changes nothing. Each store call runs inside complete, and
 * the test checks either succeeded or the code.
 */
package io.trtc.tuikit.atomicxcore.search

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.search.MessageSearchFilter
import io.trtc.tuikit.atomicxcore.api.search.SearchOption
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.api.search.SearchType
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
class SearchStoreTest {
    private val server = IMServer.getInstance()
    /**
     * A new SearchStore is created for each test, after login.
     */
    private lateinit var store: SearchStore

    @Before
    fun setUp() {
        server.reset()
        // bob's nickname Bobby becomes the show name of the conversation with him.
        server.addUser("bob", "Bobby")
        server.addUser("bobo", "Bo")
        server.addUser("carol", "Carol")
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
        store = SearchStore.create()
    }

    private val state get() = store.searchState

    @Test
    fun aMessageIsFoundByKeywordAndMoreComeInPages() {
        (1..3).forEach { server.sendTextMessage("bob", "me", null, "lunch at $it") }
        server.sendTextMessage("carol", "me", null, "lunch?")
        server.sendTextMessage("carol", "me", null, "dinner")
        idleMain()
        // The search is limited to bob's conversation, with two messages per page.
        val option = SearchOption(searchType = SearchType.Message, searchCount = 2, messageFilter = MessageSearchFilter(conversationID = "c2c_bob"))

        // The newest two of bob's three matches come first. A total count of 3 and hasMore tell
        // the caller that one more is left.
        assertTrue(complete { store.search(listOf("lunch"), option, it) }.succeeded)
        val item = state.messageResults.value.single()
        assertEquals("c2c_bob", item.conversationID)
        assertEquals("Bobby", item.conversationShowName)
        assertEquals(listOf("lunch at 3", "lunch at 2"), item.messageList.map { it.messageBody?.text })
        assertEquals(3, state.messageResultTotalCount.value)
        assertTrue(state.hasMoreMessageResults.value)

        // The second page adds the last message. A further searchMore still succeeds but leaves
        // the list at 3.
        assertTrue(complete { store.searchMore(SearchType.Message, it) }.succeeded)
        assertEquals(3, state.messageResults.value.single().messageList.size)
        assertFalse(state.hasMoreMessageResults.value)
        assertTrue(complete { store.searchMore(SearchType.Message, it) }.succeeded)
        assertEquals(3, state.messageResults.value.single().messageList.size)

        // Without the filter both conversations match. carol's has one match, because "dinner"
        // does not contain the keyword, and bob's has three. carol's is listed first.
        assertTrue(complete { store.search(listOf("lunch"), SearchOption(searchType = SearchType.Message), it) }.succeeded)
        assertEquals(listOf("c2c_carol" to 1, "c2c_bob" to 3), state.messageResults.value.map { it.conversationID to it.messageCount })
    }

    @Test
    fun usersFriendsGroupsAndMembersAreFound() {
        complete { ContactStore.create().addFriend("bob", "buddy", null, it) }
        server.createGroup("bob", "bobs", "Meeting", "Bob's club")
        server.joinGroup("me", "bobs", null)
        // Search types are or-ed into one option, so a single search fills all four lists.
        val option = SearchOption(searchType = SearchType.User or SearchType.Friend or SearchType.Group or SearchType.GroupMember)

        assertTrue(complete { store.search(listOf("bob"), option, it) }.succeeded)
        // bob and bobo match as users, but only bob is a friend, carrying the remark given to
        // addFriend. Group bobs is found along with its member bob.
        assertEquals(listOf("bob", "bobo"), state.userList.value.map { it.userID })
        assertEquals("Bobby", state.userList.value.first().nickname)
        assertEquals(listOf("bob"), state.friendList.value.map { it.userID })
        assertEquals("buddy", state.friendList.value.single().friendRemark)
        assertEquals(listOf("Bob's club"), state.groupList.value.map { it.groupName })
        assertEquals(mapOf("bobs" to listOf("bob")), state.groupMemberList.value.mapValues { e -> e.value.map { it.userID } })
    }

    @Test
    fun cloudPagesStopAfterTheLastOne() {
        // A cloud search with one result per page returns bob first. bobo arrives only through
        // searchMore, and after that hasMoreUserList is false.
        val option = SearchOption(isCloudSearch = true, searchType = SearchType.User, searchCount = 1)
        assertTrue(complete { store.search(listOf("bo"), option, it) }.succeeded)
        assertEquals(listOf("bob"), state.userList.value.map { it.userID })
        assertEquals(2, state.userTotalCount.value)

        assertTrue(complete { store.searchMore(SearchType.User, it) }.succeeded)
        assertEquals(listOf("bob", "bobo"), state.userList.value.map { it.userID })
        assertFalse(state.hasMoreUserList.value)
        assertTrue(complete { store.searchMore(SearchType.User, it) }.succeeded)
        assertEquals(listOf("bob", "bobo"), state.userList.value.map { it.userID })
    }

    @Test
    fun badSearchesAreRejected() {
        // Code 6017 comes back for an empty keyword list, for a search type of zero, and for
        // searchMore on a fresh store that has not searched.
        assertEquals(6017, complete { store.search(emptyList(), SearchOption(), it) }.code)
        assertEquals(6017, complete { store.search(listOf("x"), SearchOption(searchType = SearchType(0)), it) }.code)
        assertEquals(6017, complete { store.searchMore(SearchType.User, it) }.code)
        // After a search with default options, a searchMore naming two types at once is rejected
        // with the same code.
        complete { store.search(listOf("x"), SearchOption(), it) }
        assertEquals(6017, complete { store.searchMore(SearchType.User or SearchType.Group, it) }.code)
    }
}
