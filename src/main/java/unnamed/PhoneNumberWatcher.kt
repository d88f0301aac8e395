package unnamed

import android.text.Editable
import android.text.TextWatcher

/** Watches a phone number field: [onChanged] runs after each change; it knows the country code in use. */
class PhoneNumberWatcher(private val onChanged: () -> Unit) : TextWatcher {

    private var countryCode: String? = null

    fun setCountryCode(code: String?) {
        countryCode = code
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        onChanged()
    }
}
