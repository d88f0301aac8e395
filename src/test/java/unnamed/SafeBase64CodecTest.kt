package unnamed

import android.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeBase64CodecTest {
    @Test
    fun roundTripsAndTurnsBadInputIntoEmptyBytes() {
        val bytes = byteArrayOf(0, -1, 62, 63, 64)
        val text = SafeBase64Codec.encodeBase64(bytes, Base64.URL_SAFE or Base64.NO_WRAP)
        assertEquals("AP8-P0A=", text)
        assertArrayEquals(bytes, SafeBase64Codec.decodeBase64(text, Base64.URL_SAFE))
        assertEquals(0, SafeBase64Codec.decodeBase64("@@@", Base64.DEFAULT).size)
    }
}
