/*
 * Requests fleet info with the given JSON parameters through the remote source.
 */
package unnamed

import org.json.JSONObject

suspend fun fleetInfoRequest(vm: BooksViewModel, jsonParams: JSONObject) =
    vm.repository.remoteSource.getFleetInfo(jsonParams)
