package unnamed

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqlPersistentStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val store = SqlPersistentStore(context)

    private fun driver() = ContactInfo().apply {
        userId = "u1"; userName = "anna"; password = "s3cret"; fleetId = "demo"; firstName = "Anna"
        phoneFormat = PhoneFormat("VN", "901234567", "+84901234567", "+84")
        driverInfo = DriverProfile(idTypeLang = "en")
    }

    @Test
    fun keepsTheDriverWithTheStoredPasswordEncrypted() {
        store.saveDriverInfo(driver())
        val back = store.getDriverInfo()!!
        assertEquals("anna", back.userName)
        assertEquals("s3cret", back.password)
        assertEquals("demo", store.getFleetCode())
        assertEquals("en", back.driverInfo!!.idTypeLang)
        val cursor = EncryptedDbHelper(context).openDatabase().rawQuery("SELECT mk FROM User", null)
        cursor.moveToFirst()
        assertNotEquals("s3cret", cursor.getString(0))
        cursor.close()
        store.setPassword("n3w")
        assertEquals("n3w", store.getDriverInfo()!!.password)
    }

    @Test
    fun passwordCipherNeedsTheSameKey() {
        val sealed = ReceiptMapper.encrypt("s3cret", "u1" + "68686868")
        assertEquals("s3cret", ReceiptMapper.decrypt(sealed, "u1" + "68686868"))
        assertNull(ReceiptMapper.decrypt(sealed, "u2" + "68686868"))
    }

    @Test
    fun keepsWhatStartUpReads() {
        store.saveServerSettings(ServerRemoteConfig(dispatch = "http://127.0.0.1:1", serverMenu = "http://127.0.0.1:2",
            report = "http://127.0.0.1:3"))
        assertEquals("http://127.0.0.1:1", store.baseUrl())
        assertEquals("http://127.0.0.1:2", store.driverUrl())
        assertEquals("http://127.0.0.1:3", store.reportUrl())
        store.setFleetCode("demo")
        assertEquals("demo", store.getFleetCodes()!![0])
        assertNull(store.getAccessToken())
        store.saveAdditionalInfo("{\"access_token\":\"tok\",\"expires_in\":3600}")
        assertEquals("tok", store.getAccessToken())
    }

    @Test
    fun keepsABookingOnceAndUpdatesItsStatus() {
        val book = Booking().apply { bookId = "b1"; note = "gate 4"; status = 1 }
        assertTrue(store.isBookValid(book))
        assertFalse(store.isBookValid(book))
        assertEquals("gate 4", store.getBook("b1")!!.note)
        store.setBookingStatus("b1", 3, 0)
        assertEquals(3, store.getBook("b1")!!.status)
    }

    @Test
    fun upgradeDropsTheBookingsAndKeepsTheDriver() {
        store.saveDriverInfo(driver())
        store.isBookValid(Booking().apply { bookId = "b1" })
        val helper = EncryptedDbHelper(context)
        val db = helper.openDatabase()
        helper.onUpgrade(db, 5499, 5500)
        assertNull(store.getBook("b1"))
        assertEquals("anna", store.getDriverInfo()!!.userName)
    }
}
