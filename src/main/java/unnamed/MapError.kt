/*
 * Error variant of SearchResult carrying a numeric code and message.
 */
package unnamed

data class MapError(val code: Int, val error: String) : SearchResult()
