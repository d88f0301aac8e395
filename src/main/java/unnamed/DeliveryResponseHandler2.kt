/*
 * On return code 1, this updates the recipient's delivery status, resets the book flags, saves the
 * delivery info, posts the recipient order and redraws the route; other codes do nothing.
 */
package unnamed

class DeliveryResponseHandler2(
    private val book: Booking, private val recipient: DeliveryInfo.Recipient?,
    private val vm: BooksViewModel, private val bookId: String
) : (ReturnResponse) -> Unit {

    override fun invoke(response: ReturnResponse) {
        when (response.returnCode) {
            1 -> {
                // The status is "delivered" only when deliveryInfo reports the last recipient;
                // otherwise, including when deliveryInfo is null, it is "completed".
                val status =
                    if (book.deliveryInfo?.isLastRecipient() == true) "delivered" else "completed"
                book.deliveryInfo?.updateStatus(recipient, status)
                vm.repository.setBookFlags(bookId, false, null)
                vm.repository.updateBookJm(bookId, book.deliveryInfo)
                vm.deliveryOrderEvents.value = Pair(bookId, recipient?.order)
                vm.displayRoute(
                    vm.context, bookId, book.pickup?.latLngString ?: "",
                    arrayOf(book.destination?.latLngString ?: ""), vm.getTravelMode()
                )
            }
        }
    }
}
