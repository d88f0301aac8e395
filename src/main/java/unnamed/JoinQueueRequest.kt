/*
 * Sends the JSON queries to the repository to join a queue and returns the response.
 */
package unnamed

import org.json.JSONObject

class JoinQueueRequest(
    private val viewModel: MainViewModel,
    private val queries: JSONObject
) {
    suspend operator fun invoke(): JoinQueueResponse {
        return viewModel.repository.joinQueue(queries)
    }
}
