package com.ralvalix.driver.ui.note

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.AppActivity2
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import android.widget.ListView
import com.ralvalix.driver.ui.messages.MessagesActivity
import java.time.Duration
import unnamed.ChatMessage
import org.junit.Assert.assertNull
import standin.places.PlacesStandIn
import unnamed.Instruction
import unnamed.LocationSearchFragment
import com.ralvalix.driver.SignedInDriver
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown

/** The chat of a booking, started with the extras its callers give. */
@RunWith(RobolectricTestRunner::class)
class AroundTripScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = SignedInDriver()
    private val server get() = app.server

    @After
    fun tearDown() = app.stop()

    /**
     * After setup the main looper is idled, so work the screen posted has run before the test
     * reads its views.
     */
    private fun <T : AppActivity2<*>> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aMessageSentReachesTheServerAndOnePushedShowsButAnEmptyOneIsNotSent() {
        server.addBooking("driver", "B1", "started")
        app.signIn()
        val chat = start(MessagesActivity::class.java, MessagesActivity.createIntent(context, "B1"))
        assertEquals(chat.getString(R.string.messages_title), chat.supportActionBar!!.title.toString())
        val input = chat.findViewById<EditText>(R.id.edtMessage)!!
        val lines = chat.findViewById<ListView>(R.id.lvMessages)!!.adapter
        // Reads adapter item i as a ChatMessage; the cast throws if the adapter holds anything
        // else.
        val line = { i: Int -> lines.getItem(i) as ChatMessage }
        input.setText(" On my way ")
        shown(chat.findViewById<View>(R.id.btnSendMessage)).performClick()
        idleUntil { lines.count == 1 && line(0).status == 1 }
        // The server holds the text with its outer spaces removed.
        assertEquals(listOf("On my way"), server.chat("B1").map { it["message"] })
        assertEquals(1, line(0).status)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        input.setText("  ")
        shown(chat.findViewById<View>(R.id.btnSendMessage)).performClick()
        server.sendChat("B1", "Ann", "Lee", "See you at gate 2")
        idleUntil { lines.count == 2 }
        assertEquals(listOf("On my way", "See you at gate 2"), (0 until lines.count).map { line(it).message })
        // The server still has two messages, the trimmed one and the pushed one, so the blank tap
        // sent nothing.
        assertEquals(2, server.chat("B1").size)
    }
}
