/*
 * Tests the top-up screen under Robolectric against the signed-in driver's test server. Each case
 * opens the credit wallet, clicks its top-up button and builds the activity it started, then
 * checks the server's balance and transactions. setUp gives the driver a 12.5 USD credit wallet,
 * so a refused top-up leaves 12.5 and a 20 top-up gives 32.5. Screens that another screen starts
 * are built from the intent it started. Their results are handed back with receiveResult, because
 * activities built this way do not pass results to each other.
 */
package com.ralvalix.driver.ui.topup

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import global.taas.wez.driver.R
import java.net.URL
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
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown
import com.ralvalix.driver.nextStarted
import com.stripe.android.Stripe

/** The credit wallet's top-up by a saved card, a card added on its screen or the fleet's e-wallet, opened from the credit wallet. */
@RunWith(RobolectricTestRunner::class)
class TopUpTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val server get() = app.server
    private val driver get() = app.driver

    @Before
    fun setUp() {
        server.setWallets("driver", "USD", 12.5, 0.0)
    }

    @After
    fun tearDown() {
        // Clears the card token id that the card-adding test sets, so it does not carry over to
        // later tests in the same process.
        Stripe.setTestTokenId(null)
        app.stop()
    }

    /** Opens the top-up from the credit wallet and confirms 20 by the saved card ending 4242. */
    private fun topUpTwentyByCard(): TopupActivity {
        server.addCard("driver", "Visa", "4242")
        return topUpTwentyBy("*4242")
    }

    /** Signs in and opens the top-up from the credit wallet. */
    private fun openTopUp(): TopupActivity {
        app.signIn()
        // The wallet is built from its own createIntent with a balance, and only its top-up button
        // is used.
        val wallet = Robolectric.buildActivity(CreditWalletActivity::class.java, CreditWalletActivity.createIntent(context,
            CreditWalletBalance(BonusValue("USD", 12.5), BonusValue("USD", 1.0)))).setup().get()
        shown(wallet.findViewById<View>(R.id.btnTopUp)).performClick()
        // The top-up screen is the activity the wallet's click started.
        return Robolectric.buildActivity(TopupActivity::class.java, shadowOf(wallet).nextStartedActivity).setup().get()
    }

    /** Signs in, opens the top-up from the credit wallet and confirms 20 by the one payment method it offers, shown as [method]. */
    private fun topUpTwentyBy(method: String): TopupActivity {
        val topUp = openTopUp()
        val card = topUp.findViewById<TextView>(R.id.tvCardMask)!!
        // The card mask fills in only once the payment methods have loaded, so the test waits for
        // it before checking it.
        idleUntil { card.text.toString() == method }
        assertEquals(method, card.text.toString())
        // the phone and email fields are MOLPay's alone
        assertTrue(listOf(R.id.tilPhone, R.id.tilEmail).none { topUp.findViewById<View>(it)!!.isShown })
        topUp.findViewById<EditText>(R.id.edtAmount)!!.setText("20")
        val confirm = topUp.findViewById<TextView>(R.id.btnConfirm)!!
        // With 20 entered and a method chosen, the confirm button must already be enabled.
        assertTrue(confirm.isEnabled)
        shown(confirm).performClick()
        return topUp
    }

    @Test
    fun aCardTopUpIsRefusedWhileThePaymentIsNotMadeAndTheWalletStays() {
        val topUp = topUpTwentyByCard()
        // This is a lambda rather than a value because the snackbar only appears after the server
        // answers, so each call looks it up again.
        val refused = { topUp.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        idleUntil { refused() != null }
        assertTrue(refused()!!.text.toString().contains("payment was not made"))
        assertFalse(topUp.isFinishing)
        // The refused charge leaves the 12.5 from setUp and records no transaction.
        assertEquals(12.5, driver.creditBalance, 0.0)
        assertTrue(driver.transactions.isEmpty())
    }

    @Test
    fun aCardTopUpGoesThroughOnceTheCardGatewayChargesAndCreditsTheWallet() {
        // Without this flag the test server refuses card charges, as the first test shows.
        server.cardChargesPass = true
        val topUp = topUpTwentyByCard()
        idleUntil { topUp.isFinishing }
        assertTrue(topUp.isFinishing)
        // 12.5 from setUp plus the 20 confirmed gives 32.5, and exactly one transaction of 20 is
        // recorded.
        assertEquals(32.5, driver.creditBalance, 0.0)
        assertEquals(20.0, (driver.transactions.single()["amount"] as Number).toDouble(), 0.0)
    }

    @Test
    fun aCardAddedOnItsScreenIsSavedOnTheServerAndBecomesTheTopUpsCard() {
        // the card service issues its token for the card the driver enters
        Stripe.setTestTokenId("tok_1881")
        val topUp = openTopUp()
        val cardButton = topUp.findViewById<View>(R.id.imvCardType)!!
        // the driver has no card yet: once the payment methods are loaded, the card button adds one
        idleUntil { cardButton.hasOnClickListeners() }
        shown(cardButton).performClick()
        val request = nextStarted(topUp, AddCardActivity::class.java)!!
        val add = Robolectric.buildActivity(AddCardActivity::class.java, request).setup().get()
        add.findViewById<EditText>(R.id.edtCardNumber)!!.setText("4000 0000 0000 1881")
        add.findViewById<EditText>(R.id.edtCardExpiry)!!.setText("12/30")
        add.findViewById<EditText>(R.id.edtCardCvc)!!.setText("123")
        shown(add.findViewById<View>(R.id.btnAddCard)).performClick()
        idleUntil { add.isFinishing }
        // The driver started with no cards, so one saved card means the add went through.
        assertEquals(1, driver.cards.size)
        shadowOf(topUp).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        // The mask shows the last four digits of the entered number 4000 0000 0000 1881.
        assertEquals("*1881", topUp.findViewById<TextView>(R.id.tvCardMask)!!.text.toString())
    }

    @Test
    fun anEWalletTopUpGoesThroughItsPaymentPageAndComesBackUnpaidWhileThePageTookNoPayment() {
        app.fleet.walletGateway = "GCash"
        // When the fleet has an e-wallet gateway and no card, the only method offered is shown by
        // the gateway's name.
        val topUp = topUpTwentyBy("GCash")
        val pageIntent = nextStarted(topUp, ThirdPartyActivity::class.java)!!
        val third = Robolectric.buildActivity(ThirdPartyActivity::class.java, pageIntent).setup().get()
        val web = third.findViewById<WebView>(R.id.wvContent)!!
        val page = shadowOf(web).lastLoadedUrl
        // The web view loads the payment page from the local test server; the URL is the message
        // if this fails.
        assertTrue(page, page.startsWith(server.httpUrl()))
        // the driver leaves the e-wallet's page by its link back to the fleet
        val back = Uri.parse(Regex("href=\"([^\"]+)\"").find(URL(page).readText())!!.groupValues[1])
        // The client's shouldOverrideUrlLoading is called directly with a stubbed main-frame GET,
        // as a tap on the page's link would call it.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = back
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        assertTrue(third.isFinishing)
        // The screen returns RESULT_OK even though the page took no payment; the top-up then asks
        // the server, which refuses it.
        shadowOf(topUp).receiveResult(pageIntent, Activity.RESULT_OK, shadowOf(third).resultIntent)
        val result = { topUp.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        idleUntil { result() != null }
        // the server's refusal, not a lost connection
        assertEquals(context.getString(R.string.error_request_refused) + " (GCash: the payment was not made)", result())
        // The refusal keeps the top-up screen open and leaves the balance and transactions as
        // setUp made them.
        assertFalse(topUp.isFinishing)
        assertEquals(12.5, driver.creditBalance, 0.0)
        assertTrue(driver.transactions.isEmpty())
    }
}
