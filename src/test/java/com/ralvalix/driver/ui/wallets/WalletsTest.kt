/*
 * Tests the wallet screens under Robolectric against the signed-in driver's test server. These are
 * the wallet list, credit and cash wallets, their histories, a cash-to-credit transfer, a top-up
 * to a customer and bank details. setUp gives the driver 12.5 USD credit and 40 USD cash, sets the
 * fleet's wallet settings and signs in before every test. Each test builds the screen it needs, or
 * the one the previous screen started, and waits with idleUntil for server answers. It then
 * compares what is shown with the server's driver record.
 */
package com.ralvalix.driver.ui.wallets

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import unnamed.BonusValue
import unnamed.CreditWalletBalance
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import global.taas.wez.driver.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.ralvalix.driver.SignedInDriver
import com.ralvalix.driver.idleUntil
import com.ralvalix.driver.shown

@RunWith(RobolectricTestRunner::class)
class WalletsTest {
    private val app = SignedInDriver()
    private val context get() = app.context
    private val server get() = app.server
    private val driver get() = app.driver

    @Before
    fun setUp() {
        server.setWallets("driver", "USD", 12.5, 40.0)
        // the fleet's wallet settings: customer top-ups keep 2 USD and reach 50 USD a day; drivers enter their bank details
        app.fleet.generalSetting = mapOf("allowDrvUpdateBanking" to true,
            "walletBalances" to listOf(mapOf("currencyISO" to "USD", "value" to 2.0)),
            "walletLimitPerDays" to listOf(mapOf("currencyISO" to "USD", "value" to 50.0)))
        app.signIn()
    }

    @After
    fun tearDown() = app.stop()

    /**
     * Builds an activity through its full lifecycle. With no intent given, it uses a plain
     * explicit intent for the class, as the history screens need.
     */
    private fun <A : Activity> start(cls: Class<A>, intent: Intent = Intent(context, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Throws if the view is missing, so a wrong id fails the test at once.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun theListShowsBothBalancesAndEachRowOpensItsWallet() {
        val list = start(ListWalletsActivity::class.java, ListWalletsActivity.createIntent(context, null))
        // The cash balance shows last, so waiting for it means both balances have loaded.
        idleUntil { list.text(R.id.tvCashBalance).isNotEmpty() }
        assertEquals("$12.50", list.text(R.id.tvCreditBalance))
        assertEquals("$40.00", list.text(R.id.tvCashBalance))
        shown(list.findViewById<android.view.View>(R.id.llCreditWallet)).performClick()
        val credit = shadowOf(list).nextStartedActivity
        assertEquals(CreditWalletActivity::class.java.name, credit.component!!.className)
        // The server balance changes after the list showed 12.50, so the wallet showing 20.00
        // proves it reloads from the server instead of reusing the list's figure.
        server.setWallets("driver", "USD", 20.0, 40.0)
        val wallet = start(CreditWalletActivity::class.java, credit)
        idleUntil { wallet.text(R.id.tvBalance) == "$20.00" }
        assertEquals("$20.00", wallet.text(R.id.tvBalance))
        Thread.sleep(600)
        shown(list.findViewById<android.view.View>(R.id.llCashWallet)).performClick()
        // No wait is needed here: the cash balance is still the 40.0 from setUp.
        val cash = start(CashWalletActivity::class.java, shadowOf(list).nextStartedActivity)
        assertEquals("$40.00", cash.text(R.id.tvBalance))
    }

    @Test
    fun theCreditHistoryListsTheCreditTransactionsOnly() {
        // Three transactions are added, two of them on the credit wallet, so the credit history
        // must list exactly two.
        server.addTransaction("driver", "credit", 1, 10.0, "Top up", "")
        server.addTransaction("driver", "cash", "payout", 5.0, "Payout", "")
        server.addTransaction("driver", "credit", 2, -2.5, "Booking fee", "B42")
        val history = start(TransactionHistoryActivity::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.rvTransactionHistory)!!
        idleUntil { rows.adapter!!.itemCount > 0 }
        assertEquals(2, rows.adapter!!.itemCount)
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would otherwise be null.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        // The top row is the Booking fee, the last credit transaction added.
        assertEquals("Booking fee", rows.getChildAt(0).findViewById<TextView>(R.id.tvReason)!!.text.toString())
    }

    @Test
    fun theCashHistoryListsTheCashTransactionsAndTheFilterNarrowsThem() {
        // Two of the three transactions are cash: netEarning and payout.
        server.addTransaction("driver", "cash", "netEarning", 30.0, "Trip", "B1")
        server.addTransaction("driver", "credit", 1, 10.0, "Top up", "")
        server.addTransaction("driver", "cash", "payout", -5.0, "Payout", "")
        val history = start(CashWalletHistoryActivity::class.java)
        val rows = history.findViewById<RecyclerView>(R.id.rvTransactionHistory)!!
        idleUntil { rows.adapter!!.itemCount > 0 }
        assertEquals(2, rows.adapter!!.itemCount)
        shown(history.toolbar!!.findViewById<android.view.View>(R.id.actionFilter)).performClick()
        // Picking the payout filter in the filter dialog leaves only the one payout row.
        shown(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnPayout)).performClick()
        idleUntil { rows.adapter!!.itemCount == 1 }
        assertEquals(1, rows.adapter!!.itemCount)
    }

    @Test
    fun aTransferFromTheCashWalletMovesTheBalancesAndAnAmountAboveItCannotBeConfirmed() {
        val cash = start(CashWalletActivity::class.java, CashWalletActivity.createIntent(context, null))
        idleUntil { cash.text(R.id.tvBalance).isNotEmpty() }
        shown(cash.findViewById<android.view.View>(R.id.btnWithdraw)).performClick()
        val withdraw = start(WithDrawActivity::class.java, shadowOf(cash).nextStartedActivity)
        // the account sheet opens from the account picture
        shown(withdraw.findViewById<android.view.View>(R.id.imvToWallet)).performClick()
        shown(withdraw.findViewById<android.view.View>(R.id.ctlCreditWallet)).performClick()
        val amount = withdraw.findViewById<TextView>(R.id.edtAmount)!!
        val confirm = withdraw.findViewById<TextView>(R.id.btnConfirm)!!
        // 40.5 is above the 40 cash balance, so confirm stays disabled; 15 fits and enables it.
        amount.text = "40.5"
        assertFalse(confirm.isEnabled)
        amount.text = "15"
        assertTrue(confirm.isEnabled)
        shown(confirm).performClick()
        idleUntil { withdraw.isFinishing }
        assertTrue(withdraw.isFinishing)
        // Moving 15 takes cash from 40 to 25 and credit from 12.5 to 27.5.
        assertEquals(25.0, driver.cashBalance, 0.001)
        assertEquals(27.5, driver.creditBalance, 0.001)
        // The newest transaction, first in the list, records the move as creditWallet.
        assertEquals("creditWallet", driver.transactions[0]["type"])
    }

    @Test
    fun aCustomerTopUpReachesTheCustomerFoundByPhoneWithinTheCap() {
        val pax = server.addCustomer("+15551234567", "Ann Lee", "USD")
        val credit = start(CreditWalletActivity::class.java,
            CreditWalletActivity.createIntent(context, CreditWalletBalance(BonusValue("USD", 12.5))))
        shown(credit.findViewById<android.view.View>(R.id.btnTopUpCustomer)).performClick()
        val topUp = start(TopupCustomerActivity::class.java, shadowOf(credit).nextStartedActivity)
        // The country code loads asynchronously, so the test waits for it before entering the
        // number.
        idleUntil { topUp.text(R.id.tvCountryCode).isNotEmpty() }
        topUp.findViewById<TextView>(R.id.edtPhoneNumber)!!.text = "5551234567"
        val amount = topUp.findViewById<TextView>(R.id.edtAmount)!!
        val confirm = topUp.findViewById<TextView>(R.id.btnConfirm)!!
        // 10.5 is refused and so is a lone ".", which is not a number; 5 is accepted.
        amount.text = "10.5"
        assertFalse(confirm.isEnabled)
        amount.text = "."
        assertFalse(confirm.isEnabled)
        amount.text = "5"
        shown(confirm).performClick()
        // the transfer's confirmation, once the customer is found
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.contains("Ann Lee") == true }
        shown((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        idleUntil { topUp.isFinishing }
        // The 5 reaches the customer's wallet and leaves the driver's credit at 12.5 minus 5,
        // which is 7.5.
        assertEquals(5.0, pax["walletBalance"] as Double, 0.001)
        assertEquals(7.5, driver.creditBalance, 0.001)
    }

    @Test
    fun bankDetailsEnteredFromTheWithdrawalAreSavedAndShownThere() {
        val cash = start(CashWalletActivity::class.java, CashWalletActivity.createIntent(context, null))
        idleUntil { cash.text(R.id.tvBalance).isNotEmpty() }
        shown(cash.findViewById<android.view.View>(R.id.btnWithdraw)).performClick()
        val withdraw = start(WithDrawActivity::class.java, shadowOf(cash).nextStartedActivity)
        shown(withdraw.findViewById<android.view.View>(R.id.imvToWallet)).performClick()
        shown(withdraw.findViewById<android.view.View>(R.id.ctlBanking)).performClick()
        // The positive button of the dialog shown after choosing banking leads to the bank-details
        // screen.
        shown((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        // Running the main looper lets the click's posted work start the bank screen.
        shadowOf(Looper.getMainLooper()).idle()
        // Started-for-result intents are drained until the bank screen's one; first throws if none
        // was started.
        val request = generateSequence { shadowOf(withdraw).nextStartedActivityForResult }
            .first { it.intent.component!!.className == BankingInfoActivity::class.java.name }
        val bank = start(BankingInfoActivity::class.java, request.intent)
        // Waits until the screen has loaded the current bank info before the fields are filled.
        idleUntil { bank.viewModel!!.bankInfoLiveData.value != null }
        bank.findViewById<TextView>(R.id.edtBankName)!!.text = "First Bank"
        bank.findViewById<TextView>(R.id.edtAccName)!!.text = "Jo Driver"
        bank.findViewById<TextView>(R.id.edtAccNumber)!!.text = "12345678"
        shown(bank.toolbar!!.findViewById<android.view.View>(R.id.actionSave)).performClick()
        idleUntil { bank.isFinishing }
        assertEquals("12345678", driver.bankAccount!!["bankNumber"])
        // The result is handed back by hand so the withdrawal screen can show the saved account.
        shadowOf(withdraw).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(bank).resultIntent)
        // Only the last four digits of 12345678 are shown, after a space and an asterisk.
        assertEquals(" *5678", withdraw.text(R.id.tvBankNum))
    }
}
