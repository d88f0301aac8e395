/*
 * Checks the top-up amount typed in the dialog and routes it to payment. Empty text or a lone "."
 * does nothing. Amounts below min or above maxTopUp show a message and leave the dialog open. A
 * valid amount closes the dialog, then either completes the payment at once when the presenter
 * reports direct payment, or first records it as the received amount.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import android.widget.EditText

import global.taas.wez.driver.R

class TopUpConfirmClickListener(
    private val edtAmount: EditText,
    private val min: Double,
    private val activity: BaseActivity,
    private val feeEditor: FeeEditor,
    private val maxTopUp: Double,
    private val dialog: AlertDialog,
    private val total: Double,
    private val paxBalance: Double
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        if (edtAmount.text?.isNotEmpty() == true && edtAmount.text.toString() != ".") {
            val confirmAmount = edtAmount.text.toString().toDouble()
            // Both bounds are inclusive: with min 10 and maxTopUp 100, entries of 10 and 100 pass,
            // while 9.99 shows the min message.
            if (confirmAmount >= min) {
                if (confirmAmount <= maxTopUp) {
                    dialog.cancel()
                    if ((feeEditor.presenter!! as BookDetailPresenter).isDirectPayment) {
                        // For type 1 the pax amount is total minus paxBalance, not the typed
                        // amount. Total 80 and paxBalance 30 send 50, whatever was entered.
                        if (feeEditor.paymentType != null && feeEditor.paymentType == 1) {
                            feeEditor.confirmAndComplete(
                                false,
                                feeEditor.paymentType,
                                false,
                                paxAmount = total - paxBalance
                            )
                        } else {
                            feeEditor.confirmAndComplete(
                                false,
                                feeEditor.paymentType,
                                false,
                                paxAmount = confirmAmount
                            )
                        }
                    } else {
                        // Set just before the check below, so receivedAmount is not null there.
                        feeEditor.receivedAmount = confirmAmount
                        // Only an entry exactly equal to min completes at once. With min 50, an
                        // entry of 60 goes to applyReceivedChange with min instead.
                        if (feeEditor.receivedAmount != null && min == feeEditor.receivedAmount) {
                            feeEditor.confirmAndComplete(
                                false,
                                feeEditor.paymentType,
                                false,
                                paxAmount = confirmAmount
                            )
                        } else {
                            feeEditor.applyReceivedChange(false, feeEditor.paymentType, min)
                        }
                    }
                } else {
                    // The limit in each message is formatted in the receipt's currency, and the
                    // dialog stays open so the amount can be corrected.
                    showInfo(
                        activity,
                        feeEditor.getString(
                            R.string.max_must_be,
                            CurrencyFormatter.format(feeEditor.receipt?.currencyISO, maxTopUp)
                        ),
                        true
                    )
                }
            } else {
                showInfo(
                    activity,
                    feeEditor.getString(
                        R.string.min_must_be,
                        CurrencyFormatter.format(feeEditor.receipt?.currencyISO, min)
                    ),
                    true
                )
            }
        }
    }
}
