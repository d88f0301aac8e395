package unnamed

import androidx.lifecycle.LiveData
import javax.inject.Inject
import org.json.JSONObject

/** One document: sends its number, expiry and file to the server. */
class DocumentDetailViewModel @Inject constructor() : BaseViewModel() {

    private val uploaded = BookingLiveData<Boolean>()

    /** True once the server took the upload. */
    fun getUploaded(): LiveData<Boolean> = uploaded

    fun upload(document: DocumentModel, number: String, expiredDate: String, file: String?) {
        val body = JSONObject()
            .put("documentId", document.documentId)
            .put("number", number)
            .put("expiredDate", expiredDate)
        if (file != null) body.put("file", file)
        showLoading()
        launchRequest(viewModelScope, { repository.submitDocuments(body) }, {
            hideLoading()
            uploaded.value = true
        }, onError = { handleError(it) })
    }
}
