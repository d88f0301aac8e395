package unnamed

/** Reply of "getSOSPhoneNumber": the emergency number for the driver's position. */
class SosResponse {
    var sosPhoneNumber: String? = null
}
