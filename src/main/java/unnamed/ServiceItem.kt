package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.Serializable

/**
 * An additional service (extra) added to a booking or receipt. type is "Compulsory" or
 * "Optional"; active tells whether the service is chosen.
 */
class ServiceItem(
    var name: String? = null,
    var active: Boolean = false
) : Serializable {
    var serviceId: String? = null
    var type: String? = null
    var fee: Double = 0.0

    companion object {
        /** The names of the active services. */
        @JvmStatic
        fun names(services: List<ServiceItem>?): List<String> = services.orEmpty().filter { it.active }.mapNotNull { it.name }

        /** The active services. */
        @JvmStatic
        fun selected(services: List<ServiceItem>): ArrayList<ServiceItem> = ArrayList(services.filter { it.active })

        /** The active services as a request lists them: serviceId and fee. */
        @JvmStatic
        fun toRequestList(services: ArrayList<ServiceItem>): ArrayList<HashMap<String, Any?>> =
            ArrayList(services.filter { it.active }.map { hashMapOf<String, Any?>("serviceId" to it.serviceId, "fee" to it.fee) })

        /**
         * Reads a JSON array of services ("services" or "fleetServices" of a request). Elements
         * that are not objects are skipped; a value that is not an array gives null.
         */
        @JvmStatic
        fun fromJsonList(json: JsonElement?): ArrayList<ServiceItem>? {
            if (json == null || !json.isJsonArray) return null
            val gson = Gson()
            val services = ArrayList<ServiceItem>()
            for (element in json.asJsonArray) {
                if (element.isJsonObject) services.add(gson.fromJson(element, ServiceItem::class.java))
            }
            return services
        }

        /** What the active services cost together, rounded to the cent as the currency's amounts are. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun totalFee(services: List<ServiceItem>, currencyISO: String?): Double =
            CurrencyFormatter.round(services.filter { it.active }.sumOf { it.fee }, 2)
    }
}
