/*
 * Handles the return response for a delivery booking. Return code 1 updates the stored booking and
 * publishes the booking id with the recipient's order. Any other code rechecks the booking status.
 */
package unnamed

internal class DeliveryResponseHandler(
    private val client: String,
    private val viewModel: BooksViewModel,
    private val bookId: String,
    private val book: Booking,
    private val recipient: DeliveryInfo.Recipient?
) : (ReturnResponse) -> Unit {
    override fun invoke(response: ReturnResponse) {
        when (response.returnCode) {
            1 -> {
                // The buyer only records status 15. Any other client records 14 and marks every
                // recipient booked before saving the delivery info.
                if (client == "buyer") {
                    viewModel.repository.updateBook(bookId, 15)
                } else {
                    viewModel.repository.updateBook(bookId, 14)
                    book.deliveryInfo?.recipients?.forEach { info -> info.status = "booked" }
                    viewModel.repository.updateBookJm(bookId, book.deliveryInfo)
                }
                // A null recipient still publishes the pair, with a null order.
                viewModel.deliveryOrderEvents.value = bookId to recipient?.order
            }
            else -> viewModel.checkStatus(bookId)
        }
    }
}
