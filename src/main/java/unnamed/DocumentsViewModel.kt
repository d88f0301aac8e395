/*
 * Loads the driver's documents as soon as the view model is attached and publishes them through a
 * LiveData. Each load sends the stored user and fleet ids and shows the loading state until the
 * request returns, on success and on error alike.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import javax.inject.Inject
import org.json.JSONObject

/** The driver's documents as the server keeps them. */
class DocumentsViewModel @Inject constructor() : BaseViewModel() {

    private val documents = BookingLiveData<List<DocumentModel>>()

    /** The documents; null when they could not be loaded. */
    fun getDocuments(): LiveData<List<DocumentModel>> = documents

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadDocuments()
    }

    fun loadDocuments() {
        val options = repository.getOptions()
        val body = JSONObject().put("userId", options["userId"] ?: "").put("fleetId", options["fleetId"] ?: "")
        showLoading()
        launchRequest(viewModelScope, { repository.getDocuments(body) }, {
            hideLoading()
            // A null reply becomes an empty list, so a successful load never posts null; failures
            // go through setEmpty instead.
            documents.value = it ?: ArrayList()
        }, onError = {
            hideLoading()
            documents.setEmpty()
        })
    }
}
