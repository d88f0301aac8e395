package unnamed

import java.io.Serializable

/**
 * Booking.kt builds these rows as BookingItem; the views (ItemViewBuilders, BookDetailFragment)
 * call them LocationItem. Both names are the same class.
 */
typealias BookingItem = LocationItem

/**
 * One row of a booking's route list: a pick-up or a drop-off place with its position in the route.
 * The constructor takes Booking's names (address, order, date, paxNumber, luggageNumber); the row
 * exposes them as the views read them (location, index, time, seats, luggage).
 */
class LocationItem(
    val type: LocationType,
    address: Address?,
    val isOffer: Boolean = false,
    val packageInfo: DeliveryInfo.PackageInfo? = null,
    val isMultiplePoint: Boolean = false,
    val isLast: Boolean = false,
    order: Int? = null,
    date: String? = null,
    val stopBook: BookStop? = null,
    val isPinUpText: Boolean = false,
    luggageNumber: Int? = null,
    paxNumber: Int? = null
) : Serializable {
    var location: Address? = address

    /** Zero-based position in the whole route, or null for a row without one (a merchant). */
    var index: Int? = order

    /** The time text shown on the row, already formatted. */
    var time: String? = date
    var seats: Int? = paxNumber
    var luggage: Int? = luggageNumber

    /** Set by the screen when the driver may edit this destination. */
    var isEditDestination: Boolean = false
    var hideDestination: Boolean = false
    var showSubAddress: Boolean = false
    var subAddress: String? = null

    /** Multi-stop routes draw numbered markers. */
    val showIndex: Boolean
        get() = isMultiplePoint

    /**
     * Two rows are equal when they show the same place at the same position: the row built by
     * one listing call can be removed from the list of another.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationItem) return false
        return type == other.type && location == other.location && index == other.index &&
            time == other.time && stopBook == other.stopBook
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (index ?: -1)
        return result
    }
}
