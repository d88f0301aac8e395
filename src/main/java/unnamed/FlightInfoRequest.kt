/*
 * Requests flight info with the given JSON queries through the remote source.
 */
package unnamed

import org.json.JSONObject

suspend fun flightInfoRequest(vm: BooksViewModel, queries: JSONObject) =
    vm.repository.remoteSource.getFlightInfo(queries)
