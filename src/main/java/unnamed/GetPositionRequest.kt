/*
 * Passes the JSON queries to the repository's getPosition and returns its untyped, possibly null
 * result.
 */
package unnamed

import org.json.JSONObject

class GetPositionRequest(
    private val viewModel: MainViewModel,
    private val queries: JSONObject
) {
    suspend operator fun invoke(): Any? {
        return viewModel.repository.getPosition(queries)
    }
}
