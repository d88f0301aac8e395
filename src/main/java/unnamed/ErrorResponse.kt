package unnamed

/**
 * Reply of "startTrip": 1 started, 2 another job, 3 booked off, 5/6 too early (6 gives the
 * earliest start in minStartReservation).
 */
class ErrorResponse {
    var returnCode: Int = 0
    var minStartReservation: Long? = null
}
