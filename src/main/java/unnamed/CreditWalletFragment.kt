/*
 * Shows the driver's credit wallet balance and opens the transaction history and top-up screens.
 * The injected balance is shown at once, then replaced by any non-null value the view model's live
 * data delivers. Each balance that show accepts is kept in shown, which both top-up buttons hand
 * to the next screen. Until a balance with a creditWallet has been shown, both top-up buttons do
 * nothing.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.topup.TopupActivity
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/** The credit wallet: its balance (the one handed on, then the server's), its history and the top-ups. */
class CreditWalletFragment @Inject constructor() : BaseAppFragment<CreditWalletViewModel>() {

    @Inject
    @JvmField
    var creditWalletBalance: CreditWalletBalance? = null

    /** The balance on screen, handed on to the top-ups. */
    private var shown: CreditWalletBalance? = null

    override val layoutId = R.layout.credit_wallet_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show(creditWalletBalance)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so show
        // never calls requireView without a view.
        presenter!!.loadBalance().observe(viewLifecycleOwner) { if (it != null) show(it) }
        view.findViewById<View>(R.id.btnHistory).setOnUserClickListener {
            startActivity(Intent(requireContext(), TransactionHistoryActivity::class.java))
        }
        view.findViewById<View>(R.id.btnTopUp).setOnUserClickListener {
            // The balance on screen is passed on so the top-up screen starts from the same figures
            // the driver sees.
            shown?.let { startActivity(TopupActivity.createIntent(requireContext(), it)) }
        }
        view.findViewById<View>(R.id.btnTopUpCustomer).setOnUserClickListener {
            shown?.let { startActivity(TopupCustomerActivity.createIntent(requireContext(), it)) }
        }
    }

    private fun show(balance: CreditWalletBalance?) {
        // A balance without a creditWallet is ignored, leaving both shown and the text as they
        // were.
        val value = balance?.creditWallet ?: return
        shown = balance
        requireView().findViewById<TextView>(R.id.tvBalance)!!.text = CurrencyFormatter.format(value.currencyISO, value.value)
    }
}
