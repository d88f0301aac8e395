/*
 * Backs the emergency-contact form. On attach it fills the country list off the main thread. The
 * picker filters that list, and a choice switches the view back to the form. Add, update and
 * delete each send a map through the repository, hide the loading state on both outcomes, and
 * report through one-shot results.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.lib.library.Country
import global.taas.wez.driver.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One emergency contact: adds a new one or updates or removes the one being edited, and runs the
 * country picker of its phone number (view state 1 shows the picker, 2 the form).
 */
class EmergencyAddViewModel @Inject constructor() : BaseViewModel() {

    val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * The full list that search filters; search only reads it and writes filteredCountries.
     */
    val countries = ArrayList<Country>()
    val filteredCountries = MutableLiveData<List<Country>>()
    val selectedCountry = MutableLiveData<Country>()
    private val editCountry = MutableLiveData<Country>()
    private val viewState = MutableLiveData<Int>()
    private val saveResult = BookingLiveData<Any?>()
    private val deleteResult = BookingLiveData<Any?>()
    private val errorToast = BookingLiveData<Int?>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs on the IO dispatcher inside viewModelScope, so the load stops when the view model
        // is cleared; the flow gets this view model to publish into.
        viewModelScope.launch(Dispatchers.IO) { LoadCountriesFlow(context, this@EmergencyAddViewModel).invoke(this) }
    }

    fun countries(): LiveData<List<Country>> = filteredCountries
    fun selectedCountry(): LiveData<Country> = selectedCountry
    fun editCountry(): LiveData<Country> = editCountry
    fun viewState(): LiveData<Int> = viewState
    fun saveResult(): LiveData<Any?> = saveResult
    fun deleteResult(): LiveData<Any?> = deleteResult
    fun errorToast(): LiveData<Int?> = errorToast

    /** The country of a stored number, by its ISO region (the edited contact's). */
    fun initCountryFromPhone(context: Context, countryISO: String) {
        val code = phoneNumberUtil.getCountryCodeForRegion(countryISO)
        // libphonenumber gives 0 for an unknown region, so editCountry is left untouched then;
        // "US" would give 1.
        if (code == 0) return
        // The country's name is shown in the device's first locale, or the default locale when
        // there is none.
        editCountry.value = Country(countryISO, Locale("", countryISO).getDisplayCountry(
            context.resources.configuration.locales.get(0) ?: Locale.getDefault()), code, 0)
    }

    fun openCountryList() {
        viewState.value = 1
    }

    fun onCountrySelected(country: Country) {
        selectedCountry.value = country
        viewState.value = 2
    }

    /** Keeps the countries whose name or calling code holds [text] (any case). */
    fun search(text: String) {
        // Both sides are uppercased, so "vie" matches "Viet Nam", and "84" matches the calling
        // code; an empty text keeps every country.
        val query = text.uppercase(Locale.US)
        filteredCountries.value = countries.filter {
            it.mName.uppercase(Locale.US).contains(query) || it.mCountryCodeStr.contains(query)
        }
    }

    fun addContact(phone: PhoneFormat, name: String, autoAlert: Boolean) {
        save { repository.addContact(form(null, name, phone, autoAlert)) }
    }

    fun updateContact(contact: EmergencyContact) {
        // Unlike addContact, this form carries the contact's "_id", which tells the server which
        // contact to change.
        save { repository.remoteLoadRaw(form(contact._id, contact.name, contact.phone, contact.autoAlert)) }
    }

    fun deleteContact(id: String) {
        showLoading()
        launchRequest(viewModelScope, { repository.removeContact(hashMapOf<String, Any>("_id" to id)) }, {
            hideLoading()
            // A failed delete posts a toast message, while a failed save posts null to saveResult,
            // so save observers must read null as failure.
            deleteResult.value = it
        }, onError = {
            hideLoading()
            errorToast.value = R.string.error_server_unavailable
        })
    }

    private fun save(request: suspend () -> Any?) {
        showLoading()
        launchRequest(viewModelScope, request, {
            hideLoading()
            saveResult.value = it
        }, onError = {
            hideLoading()
            saveResult.value = null
        })
    }

    private fun form(id: String?, name: String?, phone: PhoneFormat?, autoAlert: Boolean): HashMap<String, Any> {
        val form = HashMap<String, Any>()
        if (id != null) form["_id"] = id
        form["name"] = name ?: ""
        // The phone goes as a nested map, and any missing part is sent as an empty string.
        form["phone"] = hashMapOf("country" to (phone?.country ?: ""), "number" to (phone?.number ?: ""),
            "full" to (phone?.full ?: ""))
        form["autoAlert"] = autoAlert
        return form
    }
}
