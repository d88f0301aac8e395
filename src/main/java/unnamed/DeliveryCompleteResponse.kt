package unnamed

/**
 * Reply of the socket event "delivery_complete": code 1 when done; status "delivering" while other
 * recipients are still to be served.
 */
class DeliveryCompleteResponse : java.io.Serializable {
    var code: Int = 0
    var status: String? = null
}
