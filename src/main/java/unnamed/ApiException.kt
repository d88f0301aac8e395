package unnamed

import org.json.JSONObject
import retrofit2.HttpException

/**
 * An error answer of the REST API, read from the JSON body of a non-2xx reply:
 * `error` (e.g. "invalid_request" for a stale access token), `code` (e.g. "LimitPerDay") and
 * `details`; httpCode is the HTTP status.
 */
class ApiException(
    val httpCode: Int,
    val error: String?,
    val code: String?,
    val details: String?,
    message: String?
) : Exception(message) {

    companion object {
        /**
         * An HttpException whose body is a JSON object becomes an ApiException; anything else
         * (other throwables, empty or non-JSON bodies) is returned as it is.
         */
        @JvmStatic
        fun fromThrowable(throwable: Throwable): Throwable {
            if (throwable !is HttpException) return throwable
            val body = try {
                throwable.response()?.errorBody()?.string()
            } catch (e: Exception) {
                null
            }
            if (body.isNullOrBlank()) return throwable
            val json = try {
                JSONObject(body)
            } catch (e: Exception) {
                return throwable
            }
            return ApiException(
                throwable.code(),
                json.optStringOrNull("error"),
                json.optStringOrNull("code"),
                json.optStringOrNull("details"),
                json.optStringOrNull("message") ?: json.optStringOrNull("error_description")
                    ?: throwable.message()
            )
        }

        private fun JSONObject.optStringOrNull(key: String): String? =
            if (has(key) && !isNull(key)) opt(key)?.toString() else null
    }
}
