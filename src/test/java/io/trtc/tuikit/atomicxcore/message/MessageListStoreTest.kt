/*
 * Integration tests for the message list store, run under Robolectric against the in-process IM
 * server. Each test starts from a reset server with two extra users and a signed-in "me", then
 * drives sending, receiving, paging, deleting, receipts, reactions, downloads and forwarding
 * through the public stores. Each test asserts on the shared list state of one or more message
 * list stores and on the events collected from the default list. Changes made through one store
 * (input, conversation, contact, action) are expected to show up in a list store created
 * separately for the same conversation.
 */
package io.trtc.tuikit.atomicxcore.message

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationFetchOption
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.message.CustomMessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MergedForwardInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageBody
import io.trtc.tuikit.atomicxcore.api.message.MessageEvent
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchDirection
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardOption
import io.trtc.tuikit.atomicxcore.api.message.MessageForwardType
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageMediaFileType
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.idleMain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageListStoreTest {
    private val server = IMServer.getInstance()
    /**
     * Coroutines launched here run on the Robolectric main looper, so they only make progress when
     * the test idles it.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Filled by the collector launched in setUp; tests check it with `any` for a given event
     * subclass, so order and duplicates do not matter.
     */
    private val events = mutableListOf<MessageEvent>()
    /**
     * The history list of the one-to-one conversation with the "bob" user, created after login in
     * setUp.
     */
    private lateinit var bobList: MessageListStore

    @Before
    fun setUp() {
        // The server is reset before the login call, so users, groups and messages from an earlier
        // test do not leak into this one.
        server.reset()
        server.addUser("bob", "Bob")
        server.addUser("carol", "Carol")
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
        // Created only after the login has been idled through, so the store is bound to the
        // signed-in user.
        bobList = MessageListStore.create("c2c_bob", MessageListType.HISTORY)
        // The main looper is idled straight after launching the collector, so it subscribes before
        // any test action and no event from the test body is missed.
        scope.launch { bobList.messageEventFlow.collect { events.add(it) } }
        idleMain()
    }

    @After
    fun tearDown() = scope.cancel()

    /** For work the stores do on their IO scope: runs the main looper until the completion comes. */
    private fun runAndWait(action: (TestCompletion) -> Unit): TestCompletion {
        val result = TestCompletion()
        action(result)
        // Polls at most 300 times, with a 10 ms sleep after each idle that finds no result, for
        // roughly three seconds in all. The completion is returned even if it never arrives, so
        // the caller's assertions fail instead of the test hanging.
        repeat(300) {
            idleMain()
            // A completion counts as finished once it succeeded or carries any error code.
            if (result.succeeded || result.code != null) return result
            Thread.sleep(10)
        }
        return result
    }

    private fun text(text: String) = MessageInfo(messageType = MessageType.TEXT, messageBody = MessageBody(text = text))

    private fun send(conversationID: String, message: MessageInfo) =
        complete { MessageInputStore.create(conversationID).sendMessage(message, it) }

    /**
     * Reads the current value of the store's list state; it is not a snapshot, so it is read again
     * after each action.
     */
    private fun messages(store: MessageListStore = bobList) = store.messageListState.messageList.value

    private fun fetch(store: MessageListStore = bobList, pageCount: Int = 20) =
        complete { store.fetchMessageList(MessageFetchOption(pageCount = pageCount), it) }

    @Test
    fun sentTextIsInTheListAndIsTheConversationsLastMessage() {
        fetch()
        assertTrue(send("c2c_bob", text("hi")).succeeded)

        // `single` also proves that sending did not add the message twice, for example once from
        // the send and once from an echo.
        val sent = messages().single()
        assertEquals("hi", sent.messageBody?.text)
        assertEquals(MessageStatus.SEND_SUCCESS, sent.status)
        assertTrue(sent.isSelf)
        assertTrue(events.any { it is MessageEvent.SendMessage })
        // A fresh conversation list store, to check that the sent message became the
        // conversation's last message on the server side.
        val conversations = ConversationListStore.create()
        complete { conversations.fetchConversationList(ConversationFetchOption(), it) }
        val conversation = conversations.conversationListState.conversationList.value.single()
        assertEquals("c2c_bob", conversation.conversationID)
        assertEquals(sent.msgID, conversation.lastMessage?.msgID)
        assertEquals("hi", conversation.lastMessage?.messageBody?.text)
    }

    @Test
    fun eachKindOfMessageIsSentAndAFailedSendIsMarked() {
        fetch()
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val file = File(dir, "a.pdf").apply { writeText("pdf") }
        val image = File(dir, "a.png").apply { writeText("png") }
        val sound = File(dir, "a.amr").apply { writeText("amr") }
        val video = File(dir, "a.mp4").apply { writeText("mp4") }
        // The order of this list is also the expected order of the messages in the list, which the
        // checks below rely on.
        val bodies = listOf(
            MessageType.IMAGE to MessageBody(originalImagePath = image.path),
            MessageType.SOUND to MessageBody(soundPath = sound.path, soundDuration = 3),
            MessageType.FILE to MessageBody(filePath = file.path, fileName = "a.pdf"),
            MessageType.VIDEO to MessageBody(videoPath = video.path, videoSnapshotPath = image.path, videoType = "mp4", videoDuration = 5),
            MessageType.FACE to MessageBody(faceIndex = 2, faceName = "smile"),
            MessageType.CUSTOM to MessageBody(customMessage = CustomMessageInfo(data = "{}".toByteArray(), description = "card")),
        )
        for ((type, body) in bodies) {
            assertTrue(type.name, send("c2c_bob", MessageInfo(messageType = type, messageBody = body)).succeeded)
        }
        // The list keeps sending order, so index 1 is the sound, 2 the file, 4 the face and 5 the
        // custom message.
        assertEquals(bodies.map { it.first }, messages().map { it.messageType })
        assertEquals(3, messages()[1].messageBody?.soundDuration)
        assertEquals("a.pdf", messages()[2].messageBody?.fileName)
        assertEquals("smile", messages()[4].messageBody?.faceName)
        assertEquals("card", messages()[5].messageBody?.customMessage?.description)

        // A file path that does not exist fails with the server's file error, but the message
        // stays in the list marked as failed.
        val missing = send("c2c_bob", MessageInfo(messageType = MessageType.FILE, messageBody = MessageBody(filePath = "/no/such", fileName = "x")))
        assertEquals(IMServer.ERR_FILE, missing.code)
        assertEquals(MessageStatus.SEND_FAIL, messages().last().status)
        // A text message without a body is rejected with code 6017.
        assertEquals(6017, send("c2c_bob", MessageInfo(messageType = MessageType.TEXT)).code)
        // A conversation whose peer is not a known user fails with the server's unknown-user code.
        assertEquals(IMServer.ERR_UNKNOWN_USER, send("c2c_nobody", text("hi")).code)
    }

    @Test
    fun mentionedUsersGoWithAGroupText() {
        server.createGroup("me", "team", "Meeting", "Team")
        server.joinGroup("bob", "team", null)
        val groupList = MessageListStore.create("group_team", MessageListType.HISTORY)
        fetch(groupList)

        // `copy` keeps the text body and adds the mention list, which must come back unchanged on
        // the message in the group list.
        assertTrue(send("group_team", text("@bob look").copy(atUserList = listOf("bob"))).succeeded)
        assertEquals(listOf("bob"), messages(groupList).single().atUserList)
    }

    @Test
    fun messagesFromOthersArriveLiveAndChangeInPlace() {
        fetch()
        // The server pushes the message as if the peer sent it; idling the looper delivers it to
        // the already fetched list without a new fetch.
        val msgID = server.sendTextMessage("bob", "me", null, "hello")!!
        idleMain()
        assertEquals("hello", messages().single().messageBody?.text)
        assertFalse(messages().single().isSelf)
        assertTrue(events.any { it is MessageEvent.RecvMessage })

        // The edit and the recall each return 0 from the server and update the same list entry in
        // place, so the list stays at one element.
        assertEquals(0, server.modifyMessage("bob", msgID, "hello!"))
        idleMain()
        assertEquals("hello!", messages().single().messageBody?.text)

        assertEquals(0, server.recallMessage("bob", msgID))
        idleMain()
        assertEquals(MessageStatus.RECALLED, messages().single().status)
        // A recalled message is shown as a system message with the recalled status, not removed
        // from the list.
        assertEquals(MessageType.SYSTEM, messages().single().messageType)
    }

    @Test
    fun olderPagesComeUntilThereAreNoMore() {
        (1..5).forEach { server.sendTextMessage("bob", "me", null, "m$it") }
        idleMain()

        // With 5 messages and a page of 2, the first fetch loads the newest two. The first "older"
        // fetch adds m2 and m3, and the second adds only m1, which leaves nothing older.
        fetch(pageCount = 2)
        assertEquals(listOf("m4", "m5"), messages().map { it.messageBody?.text })
        assertTrue(bobList.messageListState.hasMoreOlderMessage.value)
        assertTrue(complete { bobList.fetchMoreMessageList(MessageFetchDirection.OLDER, it) }.succeeded)
        assertTrue(complete { bobList.fetchMoreMessageList(MessageFetchDirection.OLDER, it) }.succeeded)
        assertEquals((1..5).map { "m$it" }, messages().map { it.messageBody?.text })
        assertFalse(bobList.messageListState.hasMoreOlderMessage.value)
        // Once no older messages are left, another "older" fetch fails with code 6017 instead of
        // succeeding with an empty page.
        assertEquals(6017, complete { bobList.fetchMoreMessageList(MessageFetchDirection.OLDER, it) }.code)
    }

    @Test
    fun aFetchAroundAMessageLoadsBothSides() {
        (1..5).forEach { server.sendTextMessage("bob", "me", null, "m$it") }
        idleMain()
        fetch()
        // After a full fetch of all five, index 2 is m3.
        val middle = messages()[2]

        // Polled with runAndWait, because this fetch finishes on the store's IO scope.
        val result = runAndWait {
            bobList.fetchMessageList(MessageFetchOption(message = middle, direction = MessageFetchDirection.BOTH, pageCount = 1), it)
        }
        assertTrue(result.succeeded)
        // A page of 1 in each direction around m3 gives m2, m3 and m4 and replaces the earlier
        // five. Since m1 and m5 remain outside the list, both "has more" flags are true.
        assertEquals(listOf("m2", "m3", "m4"), messages().map { it.messageBody?.text })
        assertTrue(bobList.messageListState.hasMoreOlderMessage.value)
        assertTrue(bobList.messageListState.hasMoreNewerMessage.value)
    }

    @Test
    fun deletedAndClearedMessagesLeaveTheList() {
        (1..3).forEach { server.sendTextMessage("bob", "me", null, "m$it") }
        idleMain()
        fetch()

        assertTrue(complete { bobList.deleteMessages(listOf(messages().first()), it) }.succeeded)
        assertEquals(listOf("m2", "m3"), messages().map { it.messageBody?.text })
        assertTrue(events.any { it is MessageEvent.DeleteMessages })
        // Fetching again still gives two messages, so the deletion reached the server and not just
        // the local list.
        fetch()
        assertEquals(2, messages().size)

        // Clearing through the conversation list store also empties this separate list store, and
        // a later fetch stays empty.
        assertTrue(complete { ConversationListStore.create().clearConversationMessages("c2c_bob", it) }.succeeded)
        assertTrue(messages().isEmpty())
        fetch()
        assertTrue(messages().isEmpty())
    }

    @Test
    fun deletingAFriendEmptiesTheListOfThatConversation() {
        val contacts = ContactStore.create()
        complete { contacts.addFriend("bob", null, null, it) }
        server.sendTextMessage("bob", "me", null, "hi")
        idleMain()
        fetch()

        // Deleting the friend empties this conversation's list once the main looper runs the
        // change.
        assertTrue(complete { contacts.deleteFriend("bob", it) }.succeeded)
        idleMain()
        assertTrue(messages().isEmpty())
    }

    @Test
    fun readReceiptsOfAGroupMessageShowWhoReadIt() {
        server.createGroup("me", "team", "Meeting", "Team")
        server.joinGroup("bob", "team", null)
        server.joinGroup("carol", "team", null)
        val groupList = MessageListStore.create("group_team", MessageListType.HISTORY)
        fetch(groupList)
        // Three members: the sender and two others. The sender is not counted, so after one of the
        // others reads, the counts are 1 read and 1 unread.
        send("group_team", text("read me").copy(needReadReceipt = true))

        assertEquals(0, server.readMessage("bob", messages(groupList).single().msgID))
        idleMain()
        assertEquals(1, messages(groupList).single().receipt?.readCount)
        assertEquals(1, messages(groupList).single().receipt?.unreadCount)

        // A list fetched later gets the receipts of its own messages by itself.
        val later = MessageListStore.create("group_team", MessageListType.HISTORY)
        fetch(later)
        idleMain()
        assertEquals(1, messages(later).single().receipt?.readCount)
    }

    @Test
    fun reactionsOfMessagesAreFetched() {
        server.sendTextMessage("bob", "me", null, "hi")
        idleMain()
        fetch()
        // The reaction is added through an action store bound to the message from the default
        // list.
        complete { io.trtc.tuikit.atomicxcore.api.message.MessageActionStore.create(messages().single()).addMessageReaction("like", it) }
        val other = MessageListStore.create("c2c_bob", MessageListType.HISTORY)
        fetch(other)
        // A freshly fetched list does not carry reactions; they appear only after
        // fetchMessageReactions.
        assertTrue(messages(other).single().reactionList.isEmpty())

        assertTrue(complete { other.fetchMessageReactions(messages(other), 5, it) }.succeeded)
        val like = messages(other).single().reactionList.single()
        assertEquals("like", like.reactionID)
        assertEquals(listOf("me"), like.partialUserList.map { it.userID })
        // An empty message list is rejected with code 6017.
        assertEquals(6017, complete { other.fetchMessageReactions(emptyList(), 5, it) }.code)
    }

    @Test
    fun aDownloadedFileLandsAtItsLocalPathAndKeepsTheText() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "report.pdf").apply { writeText("content") }
        send("c2c_bob", MessageInfo(messageType = MessageType.FILE, messageBody = MessageBody(filePath = file.path, fileName = "report.pdf")))
        // The local file is deleted before fetching, so the fetched message has no local path and
        // the content can only come from a download.
        file.delete()
        fetch()
        val message = messages().single()
        assertNull(message.messageBody?.filePath)

        // The download writes the server's copy, sets the local path and reports progress 100 on
        // the list entry, and leaves the text field empty.
        assertTrue(complete { bobList.downloadMessageResource(message, MessageMediaFileType.FILE, it) }.succeeded)
        val body = messages().single().messageBody!!
        assertEquals("content", File(body.filePath!!).readText())
        assertNull(body.text)
        assertEquals(100, messages().single().progress)
    }

    @Test
    fun forwardedMessagesReachTheOtherConversationOneByOneOrMerged() {
        (1..2).forEach { server.sendTextMessage("bob", "me", null, "m$it") }
        idleMain()
        fetch()
        val carolList = MessageListStore.create("c2c_carol", MessageListType.HISTORY)
        fetch(carolList)

        // Forwarding one by one finishes on the IO scope, hence runAndWait, and the target list
        // receives the messages in their original order.
        val separate = runAndWait { bobList.forwardMessages(messages(), MessageForwardOption(), "c2c_carol", it) }
        assertTrue(separate.succeeded)
        assertEquals(listOf("m1", "m2"), messages(carolList).map { it.messageBody?.text })

        val merged = complete {
            bobList.forwardMessages(messages(), MessageForwardOption(MessageForwardType.MERGED, MergedForwardInfo(title = "Chat")), "c2c_carol", it)
        }
        assertTrue(merged.succeeded)
        val mergedMessage = messages(carolList).last()
        assertEquals("Chat", mergedMessage.messageBody?.mergedMessage?.title)
        // A list of the merged type, fetched with the merged message as its anchor, yields the
        // messages packed inside it.
        val inside = MessageListStore.create("c2c_carol", MessageListType.MERGED)
        assertTrue(complete { inside.fetchMessageList(MessageFetchOption(message = mergedMessage), it) }.succeeded)
        assertEquals(listOf("m1", "m2"), messages(inside).map { it.messageBody?.text })
    }

    @Test
    fun forwardingIsCheckedBeforeAnythingIsSent() {
        // A sent text message with a bare SDK message object; each call below changes one property
        // so that only that check rejects it.
        val sent = MessageInfo(status = MessageStatus.SEND_SUCCESS, messageType = MessageType.TEXT, rawMessage = com.tencent.imsdk.v2.V2TIMMessage())
        val merged = MessageForwardOption(MessageForwardType.MERGED, MergedForwardInfo(title = "Chat"))

        // Each case is rejected with code 6017: 301 messages for a merged forward, a merged
        // forward with no merged info, a failed message, a system message, and an empty target
        // conversation ID.
        assertEquals(6017, complete { bobList.forwardMessages(List(301) { sent }, merged, "c2c_carol", it) }.code)
        assertEquals(6017, complete { bobList.forwardMessages(listOf(sent), MessageForwardOption(MessageForwardType.MERGED), "c2c_carol", it) }.code)
        assertEquals(6017, complete { bobList.forwardMessages(listOf(sent.copy(status = MessageStatus.SEND_FAIL)), merged, "c2c_carol", it) }.code)
        assertEquals(6017, complete { bobList.forwardMessages(listOf(sent.copy(messageType = MessageType.SYSTEM)), merged, "c2c_carol", it) }.code)
        assertEquals(6017, complete { bobList.forwardMessages(listOf(sent), merged, "", it) }.code)
    }
}
