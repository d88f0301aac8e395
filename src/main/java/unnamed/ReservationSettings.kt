package unnamed

import java.io.Serializable

/** The fleet's settings for reservations (calling the passenger once a reservation is confirmed). */
class ReservationSettings : Serializable
