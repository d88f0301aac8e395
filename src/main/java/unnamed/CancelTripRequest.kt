package unnamed

import org.json.JSONObject

class CancelTripRequest(
    private val viewModel: MainViewModel,
    private val params: JSONObject
) {
    /**
     * Asks the server to cancel the intercity trip named in the params (tripId).
     */
    suspend operator fun invoke(): CancelTripResponse {
        return viewModel.repository.remoteLoadJson(params)
    }
}
