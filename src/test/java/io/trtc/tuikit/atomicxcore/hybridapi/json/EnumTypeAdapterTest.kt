package io.trtc.tuikit.atomicxcore.hybridapi.json

import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactOnlineStatus
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationMarkType
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnumTypeAdapterTest {
    @Test
    fun enumsTravelByValueOrByNameWhenTheyHaveNoValue() {
        // An enum with a value is written as that value, not as its constant name.
        val star = sharedGson.toJson(ConversationMarkType.STAR)
        assertEquals(ConversationMarkType.STAR.value.toString(), star)
        assertEquals(ConversationMarkType.STAR, sharedGson.fromJson(star, ConversationMarkType::class.java))
        assertEquals(AudioRoute.EARPIECE.value.toString(), sharedGson.toJson(AudioRoute.EARPIECE))
        // Reading also accepts the constant name as a string, even though writing produced the
        // value.
        assertEquals(AudioRoute.EARPIECE, sharedGson.fromJson("\"EARPIECE\"", AudioRoute::class.java))
        // The enum also has to round-trip as a field inside a data class, not only as a top-level
        // value.
        val json = sharedGson.toJson(ContactInfo(userID = "anna", onlineStatus = ContactOnlineStatus.ONLINE))
        assertEquals(ContactOnlineStatus.ONLINE, sharedGson.fromJson(json, ContactInfo::class.java).onlineStatus)
    }
}
