package unnamed

/** An address as one line for a message: its text, or its position when it has none. */
object AddressFormatter {
    @JvmStatic
    fun format(address: Address): String = address.address?.takeIf { it.isNotBlank() } ?: address.latLngString
}
