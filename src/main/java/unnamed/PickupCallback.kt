package unnamed

/**
 * The sender's row of a delivery ([gm]) on the in-trip page ([fragment]): when the sender can't
 * be reached (no phone), the driver calls the customer who booked instead, or is told why not.
 */
class PickupCallback(private val gm: Booking, private val fragment: BookDetailFragment) : PersonInfoView.OnInfoUpdatedListener {
    override fun onInfoUpdated(message: String) {
        if (gm.psgPhone.isNullOrEmpty()) fragment.showError(message, true) else fragment.callPassenger(false)
    }
}
