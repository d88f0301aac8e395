/*
 * Sends a cancel request for one trip through networkBoundResource. On response code 1 it cancels
 * and clears that trip in the repository, then emits the response to the collector.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class CancelTripIntercityFlow(
    private val tripId: String,
    private val viewModel: MainViewModel,
) {
    suspend operator fun invoke(flowCollector: FlowCollector<CancelTripResponse>) {
        val params = JSONObject()
        params.put("tripId", tripId)
        val response = networkBoundResource { CancelTripRequest(viewModel, params).invoke() }
        // A null response only shows an error, and nothing is emitted to the collector.
        if (response == null) {
            viewModel.showError()
        } else {
            when (response.getCode()) {
                1 -> {
                    viewModel.repository.cancelTrip(tripId)
                    viewModel.repository.clearTrip(tripId)
                }
            }
            flowCollector.emit(response)
        }
    }
}
