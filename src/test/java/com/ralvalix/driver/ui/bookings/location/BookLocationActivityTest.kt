package com.ralvalix.driver.ui.bookings.location

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.fetchBook
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.texts
import com.ralvalix.driver.ui.bookings.BooksActivity
import global.taas.wez.driver.R
import java.io.File
import java.io.FileOutputStream
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A booking's stops on the map, opened for a booking that the stand-in gave the driver. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookLocationActivityTest {
    private val app = SignedInDriver()

    @After
    fun tearDown() = app.stop()


    @Test
    fun theBookingsPlacesAreListed() {
        app.signIn()
        val booking = app.server.addBooking("driver", "L1", "booked")
        booking["request"] = mapOf(
            "pickup" to mapOf("address" to "1 Station Sq", "geo" to listOf(4.9, 52.38)),
            "destination" to mapOf("address" to "9 Quay St", "geo" to listOf(4.89, 52.41)))
        val trip = Robolectric.buildActivity(BooksActivity::class.java, BooksActivity.newIntent(app.context, "L1")).setup().get().viewModel!!
        fetchBook(trip, "L1")

        val screen = Robolectric.buildActivity(BookLocationActivity::class.java,
            BookLocationActivity.newIntent(app.context, trip.getBook("L1"))).setup().visible().get()
        idleUntil { screen.findViewById<LinearLayout>(R.id.ll_location)?.childCount ?: 0 > 0 }

        val listed = texts(screen.findViewById<View>(R.id.ll_location)!!).joinToString("|")
        assertTrue(listed, listed.contains("1 Station Sq") && listed.contains("9 Quay St"))
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
