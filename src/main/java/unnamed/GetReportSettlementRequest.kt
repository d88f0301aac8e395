/*
 * Forwards the map of query values to the repository and returns its settlement report.
 */
package unnamed

import java.util.HashMap

class GetReportSettlementRequest(
    private val viewModel: MainViewModel,
    private val objects: HashMap<String, Any>
) {
    suspend operator fun invoke(): SettlementReport {
        return viewModel.repository.getReportSettlement(objects)
    }
}
