/*
 * Looks up the SOS phone number for a coordinate and stores it in the repository when one is
 * found. It emits the result even when that result is null.
 */
package unnamed

import androidx.lifecycle.LiveDataScope
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun LiveDataScope<SosResponse?>.fetchSosNumber(
    longitude: Double,
    latitude: Double,
    viewModel: BooksViewModel
) {
    // The geo array is ordered longitude then latitude.
    val arguments = JSONObject().apply { put("geo", JSONArray(arrayListOf(longitude, latitude))) }
    val sosNumber = networkBoundResource { viewModel.sosNumberRequest(arguments) }
    if (sosNumber != null) {
        viewModel.repository.setPhoneNumber(sosNumber.sosPhoneNumber)
    }
    emit(sosNumber)
}
