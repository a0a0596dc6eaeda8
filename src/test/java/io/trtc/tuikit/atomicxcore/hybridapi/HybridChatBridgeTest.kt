package io.trtc.tuikit.atomicxcore.hybridapi

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.v2.IMServer
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.login.LoginStore
import io.trtc.tuikit.atomicxcore.api.message.MessageStatus
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.idleMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat stores through HybridBridge, as the plug-in calls it: createStoreParams travel as a JSON string. */
@RunWith(RobolectricTestRunner::class)
class HybridChatBridgeTest {
    private val server = IMServer.getInstance()
    private val events = mutableListOf<Pair<JsonObject, JsonObject>>()
    private val bridge = HybridBridge(RuntimeEnvironment.getApplication()) { key, payload ->
        events.add(json(key) to json(payload))
    }

    @Before
    fun setUp() {
        server.reset()
        server.addUser("bob", "Bob")
        LoginStore.shared.login(RuntimeEnvironment.getApplication(), 1400000001, "me", "sig", null)
        idleMain()
    }

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** Calls a chat store through the bridge and returns its one answer. */
    private fun call(api: String, createStoreParams: String, params: String = ""): JsonObject {
        val answers = mutableListOf<String>()
        // params is a raw fragment of JSON members, e.g. "option":{"pageCount":20}, put after a
        // comma only when it isn't empty.
        val extra = if (params.isEmpty()) "" else ",$params"
        // Gson turns createStoreParams into a quoted JSON string with its inner quotes escaped,
        // the form the plug-in sends.
        bridge.callAPI("""{"api":"$api","params":{"createStoreParams":${Gson().toJson(createStoreParams)}$extra}}""") { answers.add(it) }
        idleMain()
        assertEquals(1, answers.size)
        return json(answers[0])
    }

    private fun create(createStoreParams: String): String {
        assertEquals(0, call("createStore", createStoreParams).code())
        // The same string is returned so later calls name the store by it.
        return createStoreParams
    }

    private fun listen(createStoreParams: String, name: String) =
        bridge.addListener("""{"type":"state","store":"${json(createStoreParams).get("storeName").asString}","name":"$name","params":{"createStoreParams":${Gson().toJson(createStoreParams)}}}""")

    private fun JsonObject.code() = get("code").asInt

    /** The payloads pushed under a listener name, newest last. */
    private fun pushed(name: String) = events.filter { it.first.get("name").asString == name }.map { it.second }

    /**
     * The last push holds the newest list.
     */
    private fun messageList() = pushed("messageList").last().getAsJsonArray("messageList")

    @Test
    fun messageSentThroughTheInputStoreReachesTheMessageListListener() {
        create("""{"storeName":"MessageList","conversationID":"c2c_bob"}""")
        // The listener names the store with its keys in another order: the same store.
        val listKey = """{"conversationID":"c2c_bob","storeName":"MessageList"}"""
        listen(listKey, "messageList")
        listen(listKey, "messageEvent")
        // The list is fetched before sending, so the sent message is added to a loaded list.
        assertEquals(0, call("fetchMessageList", listKey, """"option":{"pageCount":20}""").code())
        val input = create("""{"storeName":"MessageInput","conversationID":"c2c_bob"}""")

        val sent = call("sendMessage", input, """"message":{"messageType":1,"messageBody":{"text":"hi"}}""")
        assertEquals(0, sent.code())
        assertEquals("sendMessage", sent.get("api").asString)

        val message = messageList().single().asJsonObject
        assertEquals("hi", message.getAsJsonObject("messageBody").get("text").asString)
        // By the time the looper is drained the message has been sent.
        assertEquals(MessageStatus.SEND_SUCCESS.value, message.get("status").asInt)
        assertEquals("SendMessage", pushed("messageEvent").last().get("eventType").asString)
        // The plug-in routes an event by the createStoreParams of the key it registered.
        assertEquals(listKey, events.last().first.getAsJsonObject("params").get("createStoreParams").asString)
    }

    @Test
    fun aMessageFromTheListIsRecalledThroughAMessageActionStore() {
        val list = create("""{"storeName":"MessageList","conversationID":"c2c_bob"}""")
        listen(list, "messageList")
        call("fetchMessageList", list)
        call("sendMessage", create("""{"storeName":"MessageInput","conversationID":"c2c_bob"}"""),
            """"message":{"messageType":1,"messageBody":{"text":"oops"}}""")

        // The message travels back as the list pushed it, its SDK message included.
        val action = create("""{"storeName":"MessageAction","message":${messageList()[0]}}""")
        assertEquals(0, call("recallMessage", action).code())
        assertEquals(MessageStatus.RECALLED.value, messageList()[0].asJsonObject.get("status").asInt)
    }

    @Test
    fun markedAndGroupedConversationCarriesBothInTheList() {
        // A message from bob makes the c2c_bob conversation that the tests below act on.
        server.sendTextMessage("bob", "me", null, "hello")
        val conversations = create("""{"storeName":"ConversationList"}""")
        listen(conversations, "conversationList")
        call("fetchConversationList", conversations, """"option":{}""")

        // The mark type is sent by name, and the pushed list reports its numeric value.
        val marked = call("markConversation", conversations, """"conversationIDList":["c2c_bob"],"markType":"STAR","enable":true""")
        assertEquals(0, marked.code())
        val conversation = pushed("conversationList").last().getAsJsonArray("conversationList")[0].asJsonObject
        assertEquals(ConversationMarkType.STAR.value, conversation.getAsJsonArray("markList")[0].asLong)

        val folders = create("""{"storeName":"ConversationGroup"}""")
        // Creating a conversation group pushes an updated conversation list to the listener on the
        // list store.
        assertEquals(0, call("createGroup", folders, """"groupName":"family","conversationIDList":["c2c_bob"]""").code())
        val grouped = pushed("conversationList").last().getAsJsonArray("conversationList")[0].asJsonObject
        assertEquals("family", grouped.getAsJsonArray("conversationGroupList")[0].asString)
    }

    @Test
    fun friendAddedByNameIsFetchedWithItsRemark() {
        val contacts = create("""{"storeName":"Contact"}""")
        assertEquals(0, call("addFriend", contacts, """"userID":"bob","remark":"Bobby"""").code())

        val fetched = call("fetchUserInfo", contacts, """"userIDList":["bob"]""")
        // data wraps the result in its own data field, next to the createStoreParams of the store
        // that answered.
        val user = fetched.getAsJsonObject("data").getAsJsonObject("data").getAsJsonArray("userInfoList").single().asJsonObject
        assertEquals("Bobby", user.get("remark").asString)
        assertEquals(true, user.get("isFriend").asBoolean)
        assertEquals(contacts, fetched.getAsJsonObject("data").get("createStoreParams").asString)
    }

    @Test
    fun createdGroupsMembersAreListedByAMemberStoreOfItsID() {
        val groups = create("""{"storeName":"Group"}""")
        val created = call("createGroup", groups, """"groupType":"Work","groupName":"team","memberList":["bob"]""")
        val groupID = created.getAsJsonObject("data").getAsJsonObject("data").get("groupID").asString

        val members = create("""{"storeName":"GroupMember","groupID":"$groupID"}""")
        listen(members, "groupMemberList")
        assertEquals(0, call("fetchGroupMemberList", members).code())
        val userIDs = pushed("groupMemberList").last().getAsJsonArray("groupMemberList").map { it.asJsonObject.get("userID").asString }
        // Compared as a set, so member order doesn't matter.
        assertEquals(setOf("me", "bob"), userIDs.toSet())
    }

    @Test
    fun searchFindsAMessageAndAMalformedKeywordListAnswersOnce() {
        server.sendTextMessage("bob", "me", null, "see you at noon")
        val search = create("""{"storeName":"Search"}""")
        listen(search, "messageResults")
        assertEquals(0, call("search", search, """"keywordList":["noon"],"option":{}""").code())
        val result = pushed("messageResults").last().getAsJsonArray("messageResults").single().asJsonObject
        assertEquals("c2c_bob", result.get("conversationID").asString)

        // The list parse throws inside the store's API; call() checks that one answer comes.
        val broken = call("search", search, """"keywordList":"["""")
        assertEquals(6017, broken.code())
    }

    @Test
    fun aDestroyedStoreAnswersNotFoundAndPushesNoMore() {
        val conversations = create("""{"storeName":"ConversationList"}""")
        listen(conversations, "conversationList")
        call("fetchConversationList", conversations, """"option":{}""")
        // After destruction the store pushes nothing, even when a new message arrives.
        assertEquals(0, call("destroyStore", conversations).code())
        events.clear()

        server.sendTextMessage("bob", "me", null, "anyone?")
        idleMain()
        assertEquals(emptyList<JsonObject>(), pushed("conversationList"))
        val used = call("fetchConversationList", conversations, """"option":{}""")
        assertEquals(6017, used.code())
        // A call to a destroyed store fails with 6017 and a message that mentions createStore;
        // destroying it again fails the same way.
        assertTrue(used.get("message").asString.contains("createStore"))
        assertEquals(6017, call("destroyStore", conversations).code())
        // A message action store can't be made without its message; unreadable params answer once too.
        assertEquals(6017, call("createStore", """{"storeName":"MessageAction"}""").code())
        // Truncated params are answered once with 6017, like a MessageAction store made without
        // its message.
        assertEquals(6017, call("createStore", """{"storeName":""").code())
    }
}
