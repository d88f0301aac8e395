/*
 * Copies every text change straight into the receipt's otherFeeDetail.
 */
package unnamed

class OtherFeeDetailWatcher(private val receipt: BookingFare): Function1<String, Unit> {
    override fun invoke(p1: String) {
        receipt.otherFeeDetail = p1
    }
}
