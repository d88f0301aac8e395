/*
 * Fetches the finished bookings for one trip through the remote source.
 */
package unnamed

suspend fun bookingFinishedRequest(vm: BooksViewModel, tripId: String) =
    vm.repository.remoteSource.getBookingsFinished(tripId)
