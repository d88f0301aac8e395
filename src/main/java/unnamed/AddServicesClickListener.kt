/*
 * Handles the confirm tap of an add-services dialog: it totals the chosen services in the
 * receipt's currency, stores that total on the receipt and the fee editor, shows it in two labels,
 * sends the list to the view model, then closes the dialog.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.qupworld.lib.ui.TextView

class AddServicesClickListener(
    private val services: ArrayList<ServiceItem>,
    private val receipt: BookingFare,
    private val feeEditor: PaymentFragment,
    private val alterDialog: AlertDialog
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        val fee = ServiceItem.totalFee(services, receipt.currencyISO)
        feeEditor.services = services
        receipt.serviceFee = fee
        // Both fee fields get the same total, so the two labels below always show equal amounts.
        receipt.fleetServiceFee = fee
        feeEditor.requireView()
            .findViewById<TextView>(ViewIds.tvAddServices).text =
            CurrencyFormatter.format(receipt.currencyISO, receipt.serviceFee)
        feeEditor.requireView()
            .findViewById<TextView>(ViewIds.tv_addServices).text =
            CurrencyFormatter.format(receipt.currencyISO, receipt.fleetServiceFee)
        (feeEditor.presenter!! as BooksViewModel).updateServices(receipt.bookId, services)
        // the result is not needed here
        feeEditor.refreshed
        alterDialog.cancel()
    }
}
