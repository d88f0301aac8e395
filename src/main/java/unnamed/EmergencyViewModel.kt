package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import javax.inject.Inject

/** The driver's emergency (SOS) contacts as the server keeps them. */
class EmergencyViewModel @Inject constructor() : BaseViewModel() {

    private val contacts = BookingLiveData<List<EmergencyContact>>()

    /** The contacts; null when they could not be loaded. */
    fun getContacts(): LiveData<List<EmergencyContact>> = contacts

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadContacts()
    }

    fun loadContacts() {
        showLoading()
        launchRequest(viewModelScope, { repository.getContacts() }, {
            hideLoading()
            contacts.value = if (it.returnCode == 200) it.response ?: ArrayList() else null
        }, onError = {
            hideLoading()
            contacts.value = null
        })
    }
}
