package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import global.taas.wez.driver.R
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The address search: asks the map service's place search (with the fleet's Google key) for the
 * typed text near the driver, then the picked place's position, and keeps the chosen address.
 */
class LocationViewModel @Inject constructor() : BaseViewModel() {

    private val suggestionData = BookingLiveData<ArrayList<PlaceAutocomplete>?>()
    private val errorData = BookingLiveData<Any>()
    private val saveData = BookingLiveData<Boolean>()
    private var searchJob: Job? = null

    /** The place search's suggestions for the last text. */
    val suggestions: LiveData<ArrayList<PlaceAutocomplete>?> get() = suggestionData

    /** A message resource (Int) or the service's status text (String). */
    val errors: LiveData<Any> get() = errorData

    /** True once an address was picked. */
    val saveResult: LiveData<Boolean> get() = saveData

    var selectedDestination: Address? = null
        private set

    fun searchPlaces(context: Context, location: Location, query: CharSequence) {
        val url = "${placesHost()}/maps/api/place/autocomplete/json?input=${encode(query)}" +
            "&location=${location.latitude},${location.longitude}&key=${encode(googleKey())}"
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val json = fetch(url) ?: return@launch
            val status = json.optString("status")
            if (status != "OK" && status != "ZERO_RESULTS") return@launch publishError(json)
            val predictions = json.optJSONArray("predictions")
            val places = ArrayList<PlaceAutocomplete>()
            for (i in 0 until (predictions?.length() ?: 0)) {
                val prediction = predictions!!.getJSONObject(i)
                places.add(PlaceAutocomplete(prediction.optString("place_id"), prediction.optString("description")))
            }
            suggestionData.value = places
        }
    }

    fun getPlaceDetail(context: Context, placeId: String, fullText: String) {
        val url = "${placesHost()}/maps/api/place/details/json?place_id=${encode(placeId)}&key=${encode(googleKey())}"
        showLoading()
        viewModelScope.launch {
            val json = fetch(url)
            hideLoading()
            if (json == null) return@launch
            val result = json.optJSONObject("result")
            if (json.optString("status") != "OK" || result == null) return@launch publishError(json)
            val position = result.getJSONObject("geometry").getJSONObject("location")
            selectAddress(Address().apply {
                address = fullText
                geo = doubleArrayOf(position.getDouble("lng"), position.getDouble("lat"))
            })
        }
    }

    fun selectAddress(address: Address) {
        selectedDestination = address
        saveData.value = true
    }

    private fun publishError(json: JSONObject) {
        errorData.value = json.optString("error_message").ifEmpty { json.optString("status") }
    }

    /** The service's answer, or null (and the location error shown) when it can't be reached. */
    private suspend fun fetch(url: String): JSONObject? {
        val json = withContext(Dispatchers.IO) {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    JSONObject(connection.inputStream.reader().readText())
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                null
            }
        }
        if (json == null) errorData.value = R.string.error_google_location
        return json
    }

    private fun googleKey(): String = (repository.localSource.getConfigKeys()?.getOrNull(2) as String?) ?: ""

    private fun encode(text: CharSequence): String = URLEncoder.encode(text.toString(), "UTF-8")

    companion object {
        /** The map service's host; the "places.host" property points it at another one (a test's stand-in). */
        const val PLACES_HOST = "https://maps.googleapis.com"

        fun placesHost(): String = System.getProperty("places.host")?.trimEnd('/') ?: PLACES_HOST
    }
}
