package unnamed

/** Reply of the delivery socket events ("delivery_collect", "delivery_deliver"). */
class ReturnResponse {
    var returnCode: Int = 0
}
