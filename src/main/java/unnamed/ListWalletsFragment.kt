/*
 * Fills the wallet rows twice: first at once from a WalletBalanceResponse passed in the activity's
 * intent, then again when the view model's request delivers a successful reply. A null reply keeps
 * the intent's values. show rebinds the texts and click listeners each time, so the latest
 * response wins.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/** The driver's wallets with their balances; each row opens its wallet. */
class ListWalletsFragment @Inject constructor() : BaseAppFragment<ListWalletsViewModel>() {

    override val layoutId = R.layout.list_wallets_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the extra is missing or of another type, both balances show empty and the rows do
        // nothing when tapped.
        show(requireActivity().intent.getSerializableExtra("WalletBalanceResponse") as? WalletBalanceResponse)
        presenter!!.loadWallets().observe(viewLifecycleOwner) { if (it != null) show(it) }
    }

    private fun show(balance: WalletBalanceResponse?) {
        val view = view ?: return
        val credit = balance?.response?.creditWallet
        val cash = balance?.response?.cashWallet
        // The credit row shows its value field and the cash row its currentBalance, each in its
        // own currency; a missing wallet leaves the text empty.
        view.findViewById<TextView>(R.id.tvCreditBalance)!!.text =
            credit?.creditWallet?.let { CurrencyFormatter.format(it.currencyISO, it.value) } ?: ""
        view.findViewById<TextView>(R.id.tvCashBalance)!!.text =
            cash?.cashWallet?.let { CurrencyFormatter.format(it.currencyISO, it.currentBalance) } ?: ""
        view.findViewById<View>(R.id.llCreditWallet).setOnUserClickListener {
            if (credit != null) startActivity(CreditWalletActivity.createIntent(requireContext(), credit))
        }
        view.findViewById<View>(R.id.llCashWallet).setOnUserClickListener {
            // The cash screen receives the whole response, while the credit screen gets only its
            // wallet.
            if (cash != null) startActivity(CashWalletActivity.createIntent(requireContext(), balance))
        }
    }
}
