/*
 * Closes the bottom sheet, then starts a non-partial cash payment. It passes 17 for bookings that
 * have delivery info whose isShopForYou flag is false, and 1 otherwise.
 */
package unnamed

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class DeliveryOptionClickListener(
    private val builder: BottomSheetDialog,
    private val feeEditor: PaymentFragment,
    private val book: Booking
): Function1<View, Unit> {
    override fun invoke(p1: View) {
        builder.cancel()
        val deliveryInfo = book.deliveryInfo
        feeEditor.handleCashPayment(false, if(deliveryInfo != null && !deliveryInfo.isShopForYou) 17 else 1)
    }
}
