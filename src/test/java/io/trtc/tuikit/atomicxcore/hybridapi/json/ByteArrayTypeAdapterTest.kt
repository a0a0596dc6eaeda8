package io.trtc.tuikit.atomicxcore.hybridapi.json

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByteArrayTypeAdapterTest {
    private val adapter = ByteArrayTypeAdapter()

    @Test
    fun bytesRoundTripAsBase64() {
        val json = adapter.toJson(byteArrayOf(1, 2, 3))
        // Standard Base64 of bytes 1, 2, 3: the 24 bits split into 6-bit groups 0, 16, 8, 3, which
        // give "AQID", written as a JSON string.
        assertEquals("\"AQID\"", json)
        assertArrayEquals(byteArrayOf(1, 2, 3), adapter.fromJson(json))
    }

    @Test
    fun valueThatIsNotBase64ReadsAsNull() {
        // Bad input reads as null instead of throwing, whether it is a string that is not Base64
        // or a JSON number.
        assertNull(adapter.fromJson("\"not base64!\""))
        assertNull(adapter.fromJson("42"))
    }
}
