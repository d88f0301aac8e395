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
import com.ralvalix.driver.ui.location.LocationActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import java.time.Duration
import unnamed.ChatMessage
import org.junit.Assert.assertNull
import standin.places.PlacesStandIn
import unnamed.Instruction
import unnamed.LocationSearchFragment
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil

/** The notes, destination search and chat of a booking, started with the extras their callers give. */
@RunWith(RobolectricTestRunner::class)
class AroundTripScreensTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = SignedInDriver()
    private val server get() = app.server

    @After
    fun tearDown() = app.stop()

    private fun <T : AppActivity2<*>> start(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun theNotesShowTheBookingsInstruction() {
        val instruction = Instruction().apply { content = "Two boxes at the back door" }
        val note = start(NoteActivity::class.java, NoteActivity.createIntent(context, instruction))
        assertEquals("Two boxes at the back door", note.findViewById<TextView>(R.id.tvInstruction)!!.text.toString())
        assertEquals(View.VISIBLE, note.findViewById<View>(R.id.ns_instruction)!!.visibility)
    }

    @Test
    fun aSearchWithoutTheFleetsKeyIsRefusedAndReturnsNothing() {
        val places = PlacesStandIn.start()
        System.setProperty("places.host", places.httpUrl())
        try {
            places.addPlace("Central Station", "1 Station Sq", 52.38, 4.9)
            val search = start(LocationActivity::class.java, LocationActivity.newIntent(context, ""))
            search.findViewById<EditText>(R.id.edtDes)!!.setText("station")
            val fragment = search.supportFragmentManager.findFragmentById(R.id.contentFrame) as LocationSearchFragment
            idleUntil { fragment.presenter!!.errors.value != null }
            assertEquals("The provided API key is invalid.", fragment.presenter!!.errors.value)
            assertEquals(0, search.findViewById<ListView>(R.id.lvLocation)!!.adapter.count)
            assertNull(shadowOf(search).resultIntent)
        } finally {
            System.clearProperty("places.host")
            places.stop()
        }
    }

    @Test
    fun aMessageSentReachesTheServerAndOnePushedShowsButAnEmptyOneIsNotSent() {
        server.addBooking("driver", "B1", "started")
        app.signIn()
        val chat = start(MessagesActivity::class.java, MessagesActivity.createIntent(context, "B1"))
        val input = chat.findViewById<EditText>(R.id.edtMessage)!!
        val lines = chat.findViewById<ListView>(R.id.lvMessages)!!.adapter
        val line = { i: Int -> lines.getItem(i) as ChatMessage }
        input.setText(" On my way ")
        chat.findViewById<View>(R.id.btnSendMessage)!!.performClick()
        idleUntil { lines.count == 1 && line(0).status == 1 }
        assertEquals(listOf("On my way"), server.chat("B1").map { it["message"] })
        assertEquals(1, line(0).status)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        input.setText("  ")
        chat.findViewById<View>(R.id.btnSendMessage)!!.performClick()
        server.sendChat("B1", "Ann", "Lee", "See you at gate 2")
        idleUntil { lines.count == 2 }
        assertEquals(listOf("On my way", "See you at gate 2"), (0 until lines.count).map { line(it).message })
        assertEquals(2, server.chat("B1").size)
    }
}
