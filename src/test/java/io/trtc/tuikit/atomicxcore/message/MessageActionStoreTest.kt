/*
 * Tests message actions (recall, reactions, read receipts, pinning, extensions, translation,
 * voice-to-text and deletion) on messages in a group. setUp resets IMServer, logs in as "me",
 * creates group "team" with bob and carol, and fetches a history list for its conversation.
 * sendToGroup sends through an input store and returns the message as the list then holds it, and
 * each MessageActionStore wraps such a message. The complete helper runs a call with a
 * TestCompletion and returns the recorded result. After each action the test reads the list again
 * to see whether the change reached it.
 */
package io.trtc.tuikit.atomicxcore.message

import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.TestCompletion
import io.trtc.tuikit.atomicxcore.complete
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageBody
import io.trtc.tuikit.atomicxcore.api.message.MessageExtension
import io.trtc.tuikit.atomicxcore.api.message.MessageFetchOption
import io.trtc.tuikit.atomicxcore.api.message.MessageInfo
import io.trtc.tuikit.atomicxcore.api.message.MessageInputStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListType
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.api.message.MessageType
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MessageActionStoreTest {
    private val server = IMServer.getInstance()
    /**
     * This is assigned in setUp and shared by the helpers below.
     */
    private lateinit var groupList: MessageListStore

    @Before
    fun setUp() {
        server.reset()
        server.addUser("bob", "Bob")
        server.addUser("carol", "Carol")
        // The login passes no completion, so only the drained looper tells the test it has
        // finished.
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
        // The group ends up with three members: me, bob and carol.
        server.createGroup("me", "team", "Meeting", "Team")
        server.joinGroup("bob", "team", null)
        server.joinGroup("carol", "team", null)
        groupList = MessageListStore.create("group_team", MessageListType.HISTORY)
        // The first fetch binds the list to the conversation, so later sends appear in it.
        complete { groupList.fetchMessageList(MessageFetchOption(), it) }
    }

    private fun sendToGroup(message: MessageInfo): MessageInfo {
        complete { MessageInputStore.create("group_team").sendMessage(message, it) }
        // Returns the newest listed message, and throws if the send added nothing.
        return groupList.messageListState.messageList.value.last()
    }

    private fun text(text: String) = MessageInfo(messageType = MessageType.TEXT, messageBody = MessageBody(text = text))

    /**
     * single() throws unless exactly one message is listed, so only tests that send one message
     * use it.
     */
    private fun listed() = groupList.messageListState.messageList.value.single()

    @Test
    fun aRecalledMessageTurnsIntoARecallNoticeAndCannotBeRecalledAgain() {
        val actions = MessageActionStore.create(sendToGroup(text("oops")))

        // A recalled message becomes a SYSTEM notice with status RECALLED, and recalling it again
        // fails with ERR_MESSAGE_RECALLED.
        assertTrue(complete { actions.recallMessage(it) }.succeeded)
        assertEquals(MessageStatus.RECALLED, listed().status)
        assertEquals(MessageType.SYSTEM, listed().messageType)
        assertEquals(IMServer.ERR_MESSAGE_RECALLED, complete { actions.recallMessage(it) }.code)
    }

    @Test
    fun reactionsAreAddedListedAndRemoved() {
        val actions = MessageActionStore.create(sendToGroup(text("vote")))

        // After one "like" from me, the count is 1 and reactedByMyself is set. Adding it twice
        // fails with ERR_REACTION, and an empty reaction ID fails with 6017.
        assertTrue(complete { actions.addMessageReaction("like", it) }.succeeded)
        val like = listed().reactionList.single()
        assertEquals(1, like.totalUserCount)
        assertTrue(like.reactedByMyself)
        assertEquals(IMServer.ERR_REACTION, complete { actions.addMessageReaction("like", it) }.code)
        assertEquals(6017, complete { actions.addMessageReaction("", it) }.code)

        // A page of up to 10 reaction users holds only "me", so there are no more.
        assertTrue(complete { actions.fetchMessageReactionUsers("like", 10, it) }.succeeded)
        assertEquals(listOf("me"), actions.messageActionState.reactionUserList.value.map { it.userID })
        assertFalse(actions.messageActionState.hasMoreReactionUsers.value)

        // Once the reaction is removed the list is empty, and a second removal fails with
        // ERR_REACTION.
        assertTrue(complete { actions.removeMessageReaction("like", it) }.succeeded)
        assertTrue(listed().reactionList.isEmpty())
        assertEquals(IMServer.ERR_REACTION, complete { actions.removeMessageReaction("like", it) }.code)
    }

    @Test
    fun readAndUnreadMembersComeInPages() {
        // Read receipts are turned on for this message by copying it with needReadReceipt.
        val actions = MessageActionStore.create(sendToGroup(text("read me").copy(needReadReceipt = true)))
        server.readMessage("carol", listed().msgID)
        idleMain()

        // With a page size of 1, carol is the only reader and no more pages follow.
        assertTrue(complete { actions.fetchMessageReadMembers(1, it) }.succeeded)
        assertEquals(listOf("carol"), actions.messageActionState.readMemberList.value.map { it.userID })
        assertFalse(actions.messageActionState.hasMoreReadMembers.value)
        // Dave joins after the message was sent, and he still appears among the unread members
        // below.
        server.addUser("dave", "Dave")
        server.joinGroup("dave", "team", null)
        // Unread, page size 1: bob first, with more pending. fetchMoreMessageMembers(false) then
        // appends dave and ends the list. A count of 0 fails with 6017.
        assertTrue(complete { actions.fetchMessageUnreadMembers(1, it) }.succeeded)
        assertEquals(listOf("bob"), actions.messageActionState.unReadMemberList.value.map { it.userID })
        assertTrue(actions.messageActionState.hasMoreUnReadMembers.value)
        assertTrue(complete { actions.fetchMoreMessageMembers(false, it) }.succeeded)
        assertEquals(listOf("bob", "dave"), actions.messageActionState.unReadMemberList.value.map { it.userID })
        assertFalse(actions.messageActionState.hasMoreUnReadMembers.value)
        assertEquals(6017, complete { actions.fetchMessageReadMembers(0, it) }.code)
    }

    @Test
    fun groupMessagesArePinnedAndOneToOneMessagesAreNot() {
        val actions = MessageActionStore.create(sendToGroup(text("rules")))

        // Pinning and unpinning a group message toggle isPinned on the listed copy.
        assertTrue(complete { actions.pinMessage(true, it) }.succeeded)
        assertTrue(listed().isPinned)
        assertTrue(complete { actions.pinMessage(false, it) }.succeeded)
        assertFalse(listed().isPinned)

        // A one-to-one conversation with bob has its own list, and pinning there fails with 6017.
        complete { MessageInputStore.create("c2c_bob").sendMessage(text("hi"), it) }
        val bobList = MessageListStore.create("c2c_bob", MessageListType.HISTORY)
        complete { bobList.fetchMessageList(MessageFetchOption(), it) }
        val direct = MessageActionStore.create(bobList.messageListState.messageList.value.single())
        assertEquals(6017, complete { direct.pinMessage(true, it) }.code)
    }

    @Test
    fun extensionsAreSetAndDeletedOnMessagesThatSupportThem() {
        // supportExtension is set on this message, and the plain message below lacks it.
        val actions = MessageActionStore.create(sendToGroup(text("poll").copy(supportExtension = true)))

        // Extensions are listed in the order they were set. Deleting "a" leaves "b", and deleting
        // with null clears them all.
        val set = complete { actions.setMessageExtensions(listOf(MessageExtension("a", "1"), MessageExtension("b", "2")), it) }
        assertTrue(set.succeeded)
        assertEquals(listOf("a" to "1", "b" to "2"), listed().extensionList.map { it.extensionKey to it.extensionValue })
        assertTrue(complete { actions.deleteMessageExtensions(listOf("a"), it) }.succeeded)
        assertEquals(listOf("b"), listed().extensionList.map { it.extensionKey })
        assertTrue(complete { actions.deleteMessageExtensions(null, it) }.succeeded)
        assertTrue(listed().extensionList.isEmpty())

        val plain = MessageActionStore.create(sendToGroup(text("plain")))
        assertEquals(IMServer.ERR_EXTENSION_NOT_SUPPORTED, complete { plain.setMessageExtensions(listOf(MessageExtension("a", "1")), it) }.code)
        // An empty list fails with 6017 even on a message without extension support, so that check
        // comes before the support check.
        assertEquals(6017, complete { plain.setMessageExtensions(emptyList(), it) }.code)
    }

    @Test
    fun translationsAndSoundTextsComeFromTheServiceAndAreKept() {
        val actions = MessageActionStore.create(sendToGroup(text("hello")))
        // Before the server knows a translation, the request fails with ERR_NO_TEXT.
        assertEquals(IMServer.ERR_NO_TEXT, complete { actions.translateText(listOf("hello"), null, "fr", it) }.code)
        server.setTranslation("hello", "fr", "bonjour")

        // The result is stored per source text in translatedText, together with the target
        // language.
        assertTrue(complete { actions.translateText(listOf("hello"), null, "fr", it) }.succeeded)
        assertEquals(mapOf("hello" to "bonjour"), listed().messageBody?.translatedText)
        assertEquals("fr", listed().messageBody?.translateLanguage)
        // The translation is kept with the message and read back when it is converted again.
        assertTrue(listed().rawMessage!!.localCustomData!!.contains("bonjour"))

        // The sound file is written to the cache directory so the message has a real path to send.
        val sound = File(RuntimeEnvironment.getApplication().cacheDir, "v.amr").apply { writeText("amr") }
        val voice = MessageActionStore.create(sendToGroup(MessageInfo(messageType = MessageType.SOUND,
            messageBody = MessageBody(soundPath = sound.path, soundDuration = 2))))
        assertEquals(IMServer.ERR_NO_TEXT, complete { voice.convertVoiceToText("en", it) }.code)
        // Voice text on the server is keyed by the sent message's msgID.
        server.setVoiceText(voice.message.msgID, "see you")
        assertTrue(complete { voice.convertVoiceToText("en", it) }.succeeded)
        // There are now two messages, so the voice message is read as the last one.
        val converted = groupList.messageListState.messageList.value.last().messageBody!!
        assertEquals("see you", converted.asrText)
        assertEquals("en", converted.asrLanguage)
        // actions wraps a text message, so converting it fails with 6017.
        assertEquals(6017, complete { actions.convertVoiceToText("en", it) }.code)
    }

    @Test
    fun aMessageRebuiltFromJsonStillActs() {
        val sent = sendToGroup(text("from json"))
        // The message makes a round trip through sharedGson, and the rebuilt copy still carries
        // its raw message with the text element.
        val json = sharedGson.toJson(sent)
        val rebuilt = sharedGson.fromJson(json, MessageInfo::class.java)
        assertEquals("from json", rebuilt.rawMessage?.textElem?.text)

        // Deleting through the rebuilt copy removes the message from the list, and it stays gone
        // after a fresh fetch.
        assertTrue(complete { MessageActionStore.create(rebuilt).deleteMessage(it) }.succeeded)
        assertTrue(groupList.messageListState.messageList.value.isEmpty())
        complete { groupList.fetchMessageList(MessageFetchOption(), it) }
        assertTrue(groupList.messageListState.messageList.value.isEmpty())
    }
}
