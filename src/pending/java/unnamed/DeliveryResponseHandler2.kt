package unnamed

class DeliveryResponseHandler2(
    private val book: Booking, private val recipient: DeliveryInfo.Recipient?,
    private val vm: BooksViewModel, private val bookId: String
) : (ReturnResponse) -> Unit {

    override fun invoke(response: ReturnResponse) {
        // Only return code 1 is handled; other codes leave the booking unchanged.
        when (response.returnCode) {
            1 -> {
                // The last recipient marks the whole delivery "delivered"; earlier recipients
                // become "completed".
                val status =
                    if (book.deliveryInfo?.isLastRecipient() == true) "delivered" else "completed"
                book.deliveryInfo?.updateStatus(recipient, status)
                // Flags are cleared and delivery info saved before observers are notified and the
                // route is redrawn.
                vm.repository.setBookFlags(bookId, false, null)
                vm.repository.updateDeliveryInfo(bookId, book.deliveryInfo)
                vm.orderLiveData.value = Pair(bookId, recipient?.order)
                val rm = vm.repository.getBookById(bookId)

                BooksViewModel.drawRoute(
                    vm, book.pickup?.latLngString, book.destination?.latLngString, rm.start(),
                    rm.end(), bookId
                )
            }
        }
    }
}
