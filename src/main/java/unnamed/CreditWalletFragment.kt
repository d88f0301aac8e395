package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/** The credit wallet: its balance (the one handed on, then the server's) and its history. */
class CreditWalletFragment @Inject constructor() : BaseAppFragment<CreditWalletViewModel>() {

    @Inject
    @JvmField
    var creditWalletBalance: CreditWalletBalance? = null

    override val layoutId = R.layout.credit_wallet_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        show(creditWalletBalance)
        presenter!!.loadBalance().observe(viewLifecycleOwner) { if (it != null) show(it) }
        view.findViewById<View>(R.id.btnHistory).setOnUserClickListener {
            startActivity(Intent(requireContext(), TransactionHistoryActivity::class.java))
        }
    }

    private fun show(balance: CreditWalletBalance?) {
        val value = balance?.creditWallet ?: return
        requireView().findViewById<TextView>(R.id.tvBalance)!!.text = CurrencyFormatter.format(value.currencyISO, value.value)
    }
}
