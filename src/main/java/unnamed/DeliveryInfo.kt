package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The delivery part of a booking (merchant, recipients, packages). */
class DeliveryInfo : Serializable {
    var pickup: DeliveryAddress? = null
    var merchants: ArrayList<Merchant>? = null
    var recipients: ArrayList<Recipient>? = null

    /** The driver buys the goods for the customer. */
    @SerializedName(value = "shopForYou", alternate = ["isShopForYou"])
    var isShopForYou: Boolean = false
    var cashOnPickUp: Boolean = false
    var cashOnDelivery: Boolean = false

    /** The number of items of a food or mart order. */
    var itemsCount: Int = 0

    /** Cash the driver collects for the goods: at the pick-up, and over all recipients. */
    var totalAmountCOP: Double? = null
    var totalAmountCOD: Double? = null

    /** A named place of the delivery: the sender's pick-up, a merchant or a recipient. */
    open class DeliveryAddress : Serializable {
        var address: Address? = null
        var name: String? = null
        var phone: String? = null
        /** The stop's number in the delivery (recipients are 1, 2, ...); null for the sender and merchants. */
        var order: Int? = null

        /** The items of this stop's order, as the menu service takes them. */
        var menuData: MenuSelection? = null
    }

    class Merchant : DeliveryAddress() {
        /** With a preferred merchant and an online payment the driver has nothing to pay at pick-up. */
        var isPreferred: Boolean = false
    }

    /**
     * A drop-off of the delivery. status is the server's status name; statusInt is the booking
     * status code of it (16 delivered, ...), or null when unknown.
     */
    class Recipient : DeliveryAddress() {
        var status: String? = null
        var packageInfo: PackageInfo? = null

        /** This recipient pays cash on delivery, amountCOD of it. */
        var isCOD: Boolean = false
        var amountCOD: Double? = null

        val statusInt: Int?
            get() = BookStopUtils.statusCode(status)
    }

    /** The package description of a recipient, kept key by key as the server sends it. */
    class PackageInfo : HashMap<String, Any?>()

    /** The items picked from the menu of a food or mart order, as the menu service takes them. */
    class MenuSelection : Serializable {
        var menuId: String? = null
        var selectedItems: ArrayList<Any> = ArrayList()
    }

    /** Sets the status of the recipient of the same order. */
    fun updateStatus(recipient: Recipient?, status: String) {
        recipients?.firstOrNull { it.order == recipient?.order }?.status = status
    }

    /** At most one recipient is still to be served. */
    fun isLastRecipient(): Boolean =
        (recipients?.count { it.status != "completed" && it.status != "delivered" } ?: 0) <= 1

    /** The number of recipients. */
    val size: Int get() = recipients?.size ?: 0

    /** Drops the recipients that are done with (status completed), leaving the ones still to be served. */
    fun removeCompleted() {
        recipients?.removeAll { it.statusInt == Booking.COMPLETED }
    }
}
