/*
 * Works out the amount to offer from the payment response balances and the fee editor's credit
 * values, then opens the amount dialog with that amount rounded down to whole units. Missing
 * balances count as 0.0.
 */
package unnamed

import android.view.View

class BalanceCalculateClickListener(private val response: PaymentResult, private val feeEditor: FeeEditor): Function1<View,Unit> {
    override fun invoke(p1: View) {
        val paxBalance = response.response?.paxBalance?:0.0
        val driverBalance = response.response?.driverBalance?:0.0
        val creditValue = feeEditor.walletCreditValue
        val creditValue1 = feeEditor.creditValue
        val creditValue2 = feeEditor.driverCredit
        val total = feeEditor.total
        val balanceValue = total - paxBalance
        val balanceValue1 = driverBalance - creditValue

        // Example: total 100 and paxBalance 30 give 70; driverBalance 50 minus wallet credit 10
        // gives 40. With creditValue 60 and driverCredit 20, 40 < 60 and 40 > 20 give 60. Since 70
        // > 60, the result becomes 100 + 20 = 120.
        val result = if (balanceValue1 < creditValue1) {
            if (balanceValue1 <= creditValue2) {
                balanceValue + creditValue2
            } else {
                balanceValue1 + creditValue2
            }
        } else {
            creditValue1 + balanceValue
        }.let {
            if(balanceValue > it) {
                (total + creditValue2)
            } else {
                it
            }
        }
        // Nothing opens when the passenger balance exceeds the total.
        if (balanceValue >= 0) {
            feeEditor.applyAmountDialog(
                paxBalance,
                CurrencyFormatter.round(
                    result,
                    0,
                    "roundDown"
                ), total
            )
        }
    }
}
