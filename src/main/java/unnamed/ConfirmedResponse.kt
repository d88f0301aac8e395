package unnamed

/**
 * Reply of the socket event "getMyTrips": the driver's confirmed reservations and intercity trips
 * (MainViewModel.getBooking keeps them in the local store and shows them as one page).
 */
class ConfirmedResponse {
    var bookReservation: List<Booking>? = null
    var intercityTrip: List<IntercityTrip>? = null
}
