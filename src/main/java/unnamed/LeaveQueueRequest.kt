/*
 * Sends the JSON queries to the repository to leave a queue and returns the response.
 */
package unnamed

import org.json.JSONObject

class LeaveQueueRequest(
    private val viewModel: MainViewModel,
    private val queries: JSONObject
) {
    suspend operator fun invoke(): LeaveQueueResponse {
        return viewModel.repository.leaveQueue(queries)
    }
}
