/*
 * Checks that the database upgrade from 5499 to 5500 drops stored bookings but keeps the saved
 * driver. Booking b1 is passed to isBookValid, which the test relies on to store it. After
 * onUpgrade runs on the helper's database, getBook gives null and getDriverInfo still gives anna.
 */
package unnamed

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
