/*
 * Shows the cash wallet's balance, first from the WalletBalanceResponse passed in the activity's
 * intent and then, on each resume, from the view model's server load. The last response shown is
 * kept for the withdraw screen. Withdraw does nothing until some balance has been shown.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.wallets.cash_wallet.history.CashWalletHistoryActivity
import com.ralvalix.driver.ui.withdraw.WithDrawActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/** The cash wallet: its balance (the one handed on, then the server's), its history and the withdrawal. */
class CashWalletFragment @Inject constructor() : BaseAppFragment<CashWalletViewModel>() {

    /**
     * Set only by show, and only for a response that has a cash wallet; the withdraw button hands
     * it on.
     */
    private var balance: WalletBalanceResponse? = null

    override val layoutId = R.layout.cash_wallet_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast turns a missing or other-typed extra into null, which show ignores.
        show(requireActivity().intent.getSerializableExtra("CashWalletBalance") as? WalletBalanceResponse)
        view.findViewById<View>(R.id.btnHistory).setOnUserClickListener {
            startActivity(Intent(requireContext(), CashWalletHistoryActivity::class.java))
        }
        view.findViewById<View>(R.id.btnWithdraw).setOnUserClickListener {
            if (balance != null) startActivity(WithDrawActivity.createIntent(requireContext(), balance))
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume builds a new liveData block, so the balance is fetched again. A null
        // emission (failed call or returnCode other than 200) keeps the balance already shown.
        presenter!!.loadBalance().observe(viewLifecycleOwner) { if (it != null) show(it) }
    }

    private fun show(response: WalletBalanceResponse?) {
        // A response missing any level of response.cashWallet.cashWallet returns here, so balance
        // keeps its earlier value.
        val cash = response?.response?.cashWallet?.cashWallet ?: return
        balance = response
        requireView().findViewById<TextView>(R.id.tvBalance)!!.text = CurrencyFormatter.format(cash.currencyISO, cash.currentBalance)
    }
}
