package unnamed

import java.io.Serializable

/** The driver's earning of a report period: its total and, for a week, one row a day (Monday first). */
class ReportResponse2 : Serializable {
    var totalEarning: Double? = null
    var statistics: List<Statistic>? = null

    class Statistic : Serializable {
        var date: String? = null
        var totalEarning: Float = 0f
    }
}
