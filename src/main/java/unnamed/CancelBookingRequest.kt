/*
 * Selects the remote cancel call by pricing type: 1 uses driverCancel, any other value uses
 * cancel.
 */
package unnamed

import org.json.JSONObject

internal suspend fun BooksViewModel.cancelBookingRequest(regionPricingType: Int, arguments: JSONObject) =
    when (regionPricingType) {
        1 -> repository.remoteSource.driverCancel(arguments)
        else -> repository.remoteSource.cancel(arguments)
    }
