package unnamed

import java.io.Serializable

/** What the booking report asks for: the dates (yyyy-MM-dd HH:mm:ss), the payment type index and the currency. */
class ReportFilter : Serializable {
    var currency: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var type: Int = 0
}
