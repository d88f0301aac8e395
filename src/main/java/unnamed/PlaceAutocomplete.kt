package unnamed

/** One suggestion of the place search: a place to look up by [placeId], or an [address] to take as it is. */
class PlaceAutocomplete(var placeId: CharSequence?, var fullText: CharSequence?, var address: Address? = null) {
    override fun toString(): String = fullText?.toString() ?: ""
}
