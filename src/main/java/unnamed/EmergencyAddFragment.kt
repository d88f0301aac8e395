/*
 * Lets the user add a new emergency contact, or edit and delete one injected into `contact`, with
 * a country-code picker and import from the device address book. `onViewCreated` wires the
 * listeners and observes the presenter's LiveData. `viewState` switches between the country list
 * (1) and the form (2). Country emissions flow into `selectCountry`, which sets the code, the
 * flag, the phone watcher and the input filter. The save item shows only once both name and phone
 * are non-blank, and a save or delete result finishes the activity with `RESULT_OK`. `contact`
 * must be injected before `onViewCreated`, since that is where edit mode is decided.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.qupworld.lib.library.Country
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.emergency_add_frag.*
import javax.inject.Inject

class EmergencyAddFragment
@Inject
constructor()
    : BaseAppFragment<EmergencyAddViewModel>() {

    companion object {
        const val READ_CONTACT_PERMISSION_REQUEST_CODE_1111 = 1111
        const val PICK_CONTACT_REQUEST_CODE = 1112
    }

    // When non-null at view creation, the screen opens in edit mode with the contact's values, and
    // the delete button is shown.
    @Inject
    @JvmField
    var contact: EmergencyContact? = null
    // Chooses `updateContact` over `addContact` on save, and decides which country emissions
    // `selectCountry` accepts.
    private var editMode = false
    private var saveMenuItem: MenuItem? = null
    private var countryAdapter: CountryAdapter? = null
    private var selectedCountry: Country? = null
    private var phoneWatcher: PhoneNumberWatcher? = null
    // Set by a country-list click so that, in edit mode, the next `selectedCountry` emission is
    // applied once; the observer clears it afterwards.
    private var countrySelectPending: Boolean = false

    override val layoutId: Int = R.layout.emergency_add_frag

    // Returning true consumes back while the country list is open and slides back to the form;
    // false leaves back handling to the caller.
    override fun isHandlingBack(): Boolean {
        val countryViewVisible = countryView.isVisible

        if (countryViewVisible) {
            (cslAddContact as ConstraintLayout).applyEndSlide()

            countryView.setInvisible()
            cslAddContact.setVisible()
            setActivityTitle(getString(R.string.emergency_contacts))
        }

        return countryViewVisible
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        // Starts hidden; `updateSaveButtonState` shows it once name and phone hold non-blank text.
        saveMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle item selection
        when (item.itemId) {
            R.id.actionSave -> {
                if (!editMode) {
                    saveNewContact()
                } else {
                    updateExistingContact()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            READ_CONTACT_PERMISSION_REQUEST_CODE_1111 -> {
                // An empty `grantResults` means the request was interrupted. Only index 0 is
                // checked because a single permission is requested.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchContactPicker()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        // Every phone change, whether formatted by the watcher or typed, re-evaluates the save
        // button.
        phoneWatcher = PhoneNumberWatcher {
            updateSaveButtonState()
        }
        edtContactName.setOnTextChangeListener {
            updateSaveButtonState()
        }
        edtPhoneNumber.setOnTextChangeListener {
            updateSaveButtonState()
        }
        edtPhoneNumber.addTextChangedListener(phoneWatcher)
        countryAdapter = CountryAdapter(requireActivity())
        lvCountry.adapter = countryAdapter

        // place to choose country
        presenter!!.countries().observe(viewLifecycleOwner, Observer {
            countryAdapter!!.clear()
            countryAdapter!!.addAll(it)
            countryAdapter!!.notifyDataSetChanged()
        })

        // selected country
        presenter!!.selectedCountry().observe(viewLifecycleOwner, Observer {
            // For a new contact every non-null country is applied. In edit mode only a user pick
            // (`countrySelectPending`) is applied, so the default country cannot override the one
            // derived from the contact's phone through `editCountry`.
            if (it != null && !editMode) {
                // selected country from NEW CONTACT, not from exists contact
                selectCountry(it)
            } else if (it != null && countrySelectPending) {
                // selected country, from user actions
                selectCountry(it)
                countrySelectPending = false
            }
        })

        presenter!!.viewState().observe(viewLifecycleOwner, Observer {
            // A null state throws here because of `!!`. Values other than 1 and 2 change nothing.
            when (it!!) {
                1 -> {
                    setActivityTitle(getString(R.string.register_select_a_country_region))
                    showLoading()

                    (countryView as ConstraintLayout).applyStartSlide()
                    search_src_text.showKeyboard()

                    setNavigationVisible(true)

                    countryView.setVisible()
                    cslAddContact.setInvisible()
                }
                2 -> {
                    setActivityTitle(getString(R.string.emergency_contacts))
                    showLoading()
                    setNavigationVisible(true)

                    // Coming back from the list slides the form in from the end; otherwise it
                    // slides up from the bottom, as on first display.
                    if (countryView.visibility == View.VISIBLE) {
                        (cslAddContact as ConstraintLayout).applyEndSlide()
                    } else {
                        context?.let { ctx ->
                            ctx.animateSlideFromBottom(cslAddContact as ConstraintLayout)
                        }
                    }

                    countryView.setInvisible()
                    cslAddContact.setVisible()
                }
            }
        })

        // Any emission counts as a completed delete, whatever its value.
        presenter!!.deleteResult().observe(viewLifecycleOwner, Observer {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        })

        presenter!!.errorToast().observe(viewLifecycleOwner, Observer {
            showToast(it)
        })
        setupSearch()
        setupClickListeners()

        contact?.let { tmpContact ->
            line.setVisible()
            tvDeleteContact.setVisible()

            editMode = true
            edtPhoneNumber.setText(tmpContact.phone?.number.toString())
            edtContactName.setText(tmpContact.name)
            swAlert.isChecked = tmpContact.autoAlert

            // The contact's ISO code is uppercased before lookup. The matching country arrives
            // through `editCountry`, whose observer, registered below, still receives the latest
            // value when it attaches.
            presenter!!.initCountryFromPhone(requireContext(), tmpContact.phone?.country?.uppercase().toString())
        } ?: run {
            line.setInvisible()
            tvDeleteContact.setInvisible()
        }

        presenter!!.editCountry().observe(viewLifecycleOwner, Observer {
            if (editMode && it != null) {
                selectCountry(it)
            }
        })

        presenter!!.saveResult().observe(viewLifecycleOwner, Observer {
            // A null result is treated as a failed save and keeps the screen open; anything else
            // closes it with `RESULT_OK`.
            if (it == null) {
                showSnackbar(requireActivity(), getString(R.string.error_server_unavailable))
            } else {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        })

        swAlert.setOnCheckedChangeListener { _, _ ->
            updateSaveButtonState()
        }
    }

    private fun showToast(resId: Int?) {
        resId?.let { it ->
            showSnackbar(requireActivity(), getString(it))
        }
    }

    private fun requestContactPermission() {
        // The permission is requested only when missing. The answer comes back through
        // `onRequestPermissionsResult`, which launches the picker on grant.
        if (PermissionUtils.needsPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), READ_CONTACT_PERMISSION_REQUEST_CODE_1111)
        } else {
            launchContactPicker()
        }
    }

    private fun launchContactPicker() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        startActivityForResult(intent, PICK_CONTACT_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PICK_CONTACT_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled pick or a result without a URI leaves the form unchanged.
                    val contactData = data?.data ?: return
                    val c = requireContext().contentResolver!!.query(contactData, null, null, null, null)
                    // Only the first row is read. The phone number is copied from `DATA1` of that
                    // same row only when `HAS_PHONE_NUMBER` parses above zero. The cursor is
                    // closed whether or not a row was found.
                    if (c?.moveToFirst() == true) {
                        val name = c.getString(
                                c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        val hasPhone = c.getString(
                                c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                        edtContactName.setText(name)
                        if (hasPhone.toInt() > 0) {
                            edtPhoneNumber.setText(
                                c.getString(
                                        c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)
                                )
                            )
                        }
                    }
                    c?.close()
                }
            }
        }
    }

    private fun saveNewContact() {
        // The third argument concatenates the country code with the raw field. For example, code
        // "+84" and field "912345678" give "+84912345678"; the fourth argument is the code as
        // displayed.
        val phoneFormat = PhoneFormat(
                selectedCountry?.mCountryISO, edtPhoneNumber.text.toString(),
                "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}", tvCountryCode.text.toString())
        presenter!!.addContact(phoneFormat, edtContactName.text.toString(), swAlert.isChecked)
    }

    private fun updateExistingContact() {
        val phoneFormat = PhoneFormat(
                selectedCountry?.mCountryISO, edtPhoneNumber.text.toString(),
                "${selectedCountry?.mCountryCodeStr}${edtPhoneNumber.text}", tvCountryCode.text.toString())

        // The injected object is modified in place and then passed as a whole to `updateContact`.
        contact?.let { emergencyContact ->
            emergencyContact.name = edtContactName.text.toString()
            emergencyContact.phone = phoneFormat
            emergencyContact.autoAlert = swAlert.isChecked
        }
        presenter!!.updateContact(contact!!)
    }

    private fun updateSaveButtonState() {
        saveMenuItem?.let {
            // Trimming makes whitespace-only input count as empty. The alert switch also calls
            // this method but does not affect the result.
            val phoneValid = edtPhoneNumber.text!!.trim().isNotEmpty()
            val nameValid = edtContactName.text!!.trim().isNotEmpty()
            it.isVisible = phoneValid && nameValid
        }
    }

    private fun selectCountry(country: Country) {
        selectedCountry = country
        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.setImageResource(country.getResId(requireContext()))
        phoneWatcher!!.setCountryCode(country.mCountryCodeStr)
        // For "US", the existing text is stripped of spaces and dashes and trimmed. If more than 9
        // characters remain and the insert ends at index 1, the insert is rejected. For example,
        // "555-123-4567" becomes "5551234567" (10 characters), so one more typed digit returns "".
        // The loop below returns the source unchanged when a non-digit is inserted past position
        // 0.
        val inputFilter: InputFilter = InputFilter { source, start, end, dest, dstart, _ ->
            var result: CharSequence = source
            if ("US".equals(country.mCountryISO, true)) {
                var building = dest.toString()
                building = building.replace(" ", "")
                building = building.replace("-", "")
                var st = 0
                var en = building.length - 1
                var isFoundFirst = false
                // trim characters up to and including space from both ends
                while (st <= en) {
                    // `st` advances until the first character above a space is found; after that,
                    // `en` walks back from the end the same way.
                    val index = if (!isFoundFirst) st else en
                    val match = building[index] <= ' '
                    if (!isFoundFirst) {
                        if (!match) isFoundFirst = true else st++
                    } else {
                        if (!match) break else en--
                    }
                }

                val inputNumber = building.subSequence(st, en + 1).toString()
                if (inputNumber.length > 9 && end == 1) {
                    result = ""
                }
            }
            for (i in start until end) {
                val c = source[i]
                if (dstart > 0 && !c.isDigit()) {
                    result = source
                    break
                }
            }
            result
        }
        // Replaces any filter installed by an earlier country, so only the current country's rule
        // applies.
        edtPhoneNumber?.filters = arrayOf(inputFilter)

        // Re-setting existing text runs it through the new filter and the watcher's new country
        // code; the cursor is then moved to the end.
        val oldTxt = edtPhoneNumber.text.toString()
        if (oldTxt.isNotEmpty()) {
            edtPhoneNumber.setText(oldTxt)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }
        // `mNum` is used as the list position to scroll to the chosen country.
        lvCountry?.setSelection(country.mNum)
    }

    private fun setupSearch() {
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button is shown only while there is query text. Each change, including
                // clearing, is sent to `search`.
                search_close_btn.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                presenter!!.search(s.toString())
            }
        })
        search_close_btn.setOnUserClickListener {
            search_src_text.setText(null)
        }
        lvCountry.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            countrySelectPending = true
            val country = parent.getItemAtPosition(position) as Country
            selectedCountry = country
            lvCountry.setSelection(country.mNum)
            presenter!!.onCountrySelected(country)
            search_src_text.setText(null)
            updateSaveButtonState()
        }
    }

    private fun setupClickListeners() {
        imvFlag.setOnUserClickListener {
            // The save item stays hidden while the list is open. A list click calls
            // `updateSaveButtonState`, which brings it back.
            saveMenuItem?.isVisible = false
            presenter!!.openCountryList()
        }
        tvCountryCode.setOnUserClickListener {
            saveMenuItem?.isVisible = false
            presenter!!.openCountryList()
        }
        tvAddFromContact.setOnUserClickListener {
            requestContactPermission()
        }
        tvDeleteContact.setOnUserClickListener {
            // Deletion runs only after the user confirms. Its completion is handled by the
            // `deleteResult` observer, which closes the screen.
            requireActivity().showConfirmation(R.string.msg_delete_contact) {
                // Delete is reachable only with a contact present, since the button is visible
                // only when one was injected.
                contact?.let { contact -> // just for smartcast
                    presenter!!.deleteContact(contact._id)
                }
            }
        }
    }

}
