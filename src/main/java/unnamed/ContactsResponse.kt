package unnamed

/** Reply of "emergency/get_contacts": the driver's emergency contacts. */
class ContactsResponse {
    var returnCode: Int = 0
    var response: List<EmergencyContact>? = null
}
