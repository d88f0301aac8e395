package com.ralvalix.driver.ui.topup

import android.view.View
import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf
import unnamed.BonusValue
import unnamed.CreditWalletBalance
import unnamed.PaymentCard
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil

/** The credit wallet's top-up by a saved card, opened from the credit wallet. */
@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val store get() = app.store
    private val server get() = app.server
    private val driver get() = app.driver

    @Before
    fun setUp() {
        server.setWallets("driver", "USD", 12.5, 0.0)
        app.signIn()
        // the fleet's card gateway, as the store keeps it (no reply of the server fills it yet)
        store.setPaymentCards(listOf(PaymentCard().apply { type = "credit"; gateway = "Stripe"; isActive = true }))
    }

    @After
    fun tearDown() = app.stop()

    /** Opens the top-up from the credit wallet and confirms 20 by the saved card ending 4242. */
    private fun topUpTwentyByCard(): TopupActivity {
        server.addCard("driver", "Visa", "4242")
        val wallet = Robolectric.buildActivity(CreditWalletActivity::class.java, CreditWalletActivity.createIntent(context,
            CreditWalletBalance(BonusValue("USD", 12.5), BonusValue("USD", 1.0)))).setup().get()
        wallet.findViewById<View>(R.id.btnTopUp)!!.performClick()
        val topUp = Robolectric.buildActivity(TopupActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
        val card = topUp.findViewById<TextView>(R.id.tvCardMask)!!
        idleUntil { card.text.toString() == "*4242" }
        assertEquals("*4242", card.text.toString())
        topUp.findViewById<EditText>(R.id.edtAmount)!!.setText("20")
        val confirm = topUp.findViewById<TextView>(R.id.btnConfirm)!!
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        return topUp
    }

    @Test
    fun aCardTopUpIsRefusedWhileThePaymentIsNotMadeAndTheWalletStays() {
        val topUp = topUpTwentyByCard()
        val refused = { topUp.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        idleUntil { refused() != null }
        assertTrue(refused()!!.text.toString().contains("payment was not made"))
        assertFalse(topUp.isFinishing)
        assertEquals(12.5, driver.creditBalance, 0.0)
        assertTrue(driver.transactions.isEmpty())
    }

    @Test
    fun aCardTopUpGoesThroughOnceTheCardGatewayChargesAndCreditsTheWallet() {
        server.cardChargesPass = true
        val topUp = topUpTwentyByCard()
        idleUntil { topUp.isFinishing }
        assertTrue(topUp.isFinishing)
        assertEquals(32.5, driver.creditBalance, 0.0)
        assertEquals(20.0, (driver.transactions.single()["amount"] as Number).toDouble(), 0.0)
    }
}
