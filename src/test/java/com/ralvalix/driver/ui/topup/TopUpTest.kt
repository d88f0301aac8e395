package com.ralvalix.driver.ui.topup

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import unnamed.BonusValue
import unnamed.CreditWalletBalance
import unnamed.PaymentCard
import unnamed.ServerRemoteConfig
import unnamed.SqlPersistentStore

/** The credit wallet's top-up by a saved card, opened from the credit wallet. */
@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val store get() = SqlPersistentStore(context)
    private lateinit var server: StandInServer
    private lateinit var driver: StandInServer.Driver

    @Before
    fun setUp() {
        server = StandInServer.start()
        server.addFleet("demo", "Demo Fleet")
        driver = server.addDriver("demo", "driver", "secret")
        server.setWallets("driver", "USD", 12.5, 0.0)
        store.saveServerSettings(ServerRemoteConfig(dispatch = server.httpUrl()))
        store.setFleetCode("demo")
        // signed in as the app does it, so the socket is logged in
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.edtSignInUserName)!!.setText("driver")
        signIn.findViewById<EditText>(R.id.edtSignInPassword)!!.setText("secret")
        signIn.findViewById<View>(R.id.btnSignIn)!!.performClick()
        settle { shadowOf(signIn).peekNextStartedActivity() != null && store.getDriverInfo()?.userId != null }
        // the fleet's card gateway, as the store keeps it (no reply of the server fills it yet)
        store.setPaymentCards(listOf(PaymentCard().apply { type = "credit"; gateway = "Stripe"; isActive = true }))
    }

    @After
    fun tearDown() = server.stop()

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun aCardTopUpIsRefusedWhileThePaymentIsNotMadeAndTheWalletStays() {
        server.addCard("driver", "Visa", "4242")
        val wallet = Robolectric.buildActivity(CreditWalletActivity::class.java, CreditWalletActivity.createIntent(context,
            CreditWalletBalance(BonusValue("USD", 12.5), BonusValue("USD", 1.0)))).setup().get()
        wallet.findViewById<View>(R.id.btnTopUp)!!.performClick()
        val topUp = Robolectric.buildActivity(TopupActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        val card = topUp.findViewById<TextView>(R.id.tvCardMask)!!
        settle { card.text.toString() == "*4242" }
        assertEquals("*4242", card.text.toString())
        topUp.findViewById<EditText>(R.id.edtAmount)!!.setText("20")
        val confirm = topUp.findViewById<TextView>(R.id.btnConfirm)!!
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        val refused = { topUp.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        settle { refused() != null }
        assertTrue(refused()!!.text.toString().contains("payment was not made"))
        assertFalse(topUp.isFinishing)
        assertEquals(12.5, driver.creditBalance, 0.0)
        assertTrue(driver.transactions.isEmpty())
    }
}
