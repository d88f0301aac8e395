package unnamed

/** Whether a listed stop is a place to pick up or to drop off. */
enum class LocationType {
    PICK_UP,
    DESTINATION
}
