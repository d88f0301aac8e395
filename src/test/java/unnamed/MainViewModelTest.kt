package unnamed

import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.lifecycle.LiveData
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home screen's view model through the app's own repository, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = SignedInDriver()
    private val server get() = app.server
    private val driver get() = app.driver

    @After
    fun tearDown() = app.stop()

    private fun waitUntil(done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    private fun <T> LiveData<T>.first(): T? {
        val values = ArrayList<T?>()
        observeForever { values.add(it) }
        waitUntil { values.isNotEmpty() }
        return values.firstOrNull()
    }

    /** Signs in as the app does, then takes MainViewModel from the app's view model factory. */
    private fun signedIn(): MainViewModel {
        app.signIn()
        val host = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        return host.viewModelFactory!!.create(MainViewModel::class.java).also { it.onAttach(host) }
    }

    @Test
    fun theCentreButtonBooksInAndBooksOffForTheChosenTime() {
        val viewModel = signedIn()
        assertEquals(1, viewModel.changeStatus(true, 0).first())
        assertEquals(1, driver.status)
        assertTrue(viewModel.isOnline())
        // going available keeps no book-off (the stored one is JSON, read when the home screen starts)
        assertEquals(null, viewModel.getBookOffSetting())

        assertEquals(2, viewModel.changeStatus(false, 30).first())
        assertEquals(2, driver.status)
        assertTrue(driver.bookedOffUntil > System.currentTimeMillis() + 29 * 60_000L)
        assertFalse(viewModel.isOnline())
    }

    @Test
    fun theQueueIsEnteredItsPlaceReadAndLeft() {
        server.addQueue("airport")
        val viewModel = signedIn()
        val here = Location("gps").apply { latitude = 10.77; longitude = 106.7 }

        assertEquals(1, viewModel.joinQueue("airport", here).first()!!.returnCode)
        assertEquals(listOf(driver), server.queue("airport"))
        assertTrue(viewModel.isQueueActive())
        assertEquals("1/1", viewModel.getPosition(context, here).first())

        assertEquals(1, viewModel.leaveQueue().first())
        assertTrue(server.queue("airport").isEmpty())
        assertFalse(viewModel.isQueueActive())
    }
}
