package unnamed

import java.io.Serializable

/** A payment method the fleet accepts (a PaymentMethod row); type names it, e.g. "credit". */
class PaymentCard : Serializable {
    var type: String? = null
    var gateway: String? = null
    var supportMethods: List<String>? = null
    var chargeExtraType: String? = null
    var chargeExtraAmount: Double? = null
    var requireEmail: Boolean = false
    var requireName: Boolean = false
    var zipCode: Boolean = false
    var isActive: Boolean = false
    var drvApp: Boolean = false
    var iconUrl: String? = null
    var useCheckoutPage: Boolean = false

    /** The gateway's own methods ([supportMethods]) in the gateway's order. */
    val supportedMethods: MutableList<SupportedMethod>?
        get() = supportMethods?.mapIndexed { index, name -> SupportedMethod(name, index) }?.toMutableList()
}
