package unnamed

/**
 * Reply of the socket event "getListCard": the driver's saved cards ([data]) on the fleet's card
 * gateway ([payment]), with that gateway's Stripe keys and the driver's zone.
 */
class CardListResponse {
    var returnCode: Int = 0
    var data: List<CreditCard>? = null
    var payment: PaymentCard? = null
    var stripe: PaymentConfig.StripeKeys? = null
    var zoneId: String? = null
}
