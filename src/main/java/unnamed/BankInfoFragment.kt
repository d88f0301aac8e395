/*
 * Drives a banking-information form: a configuration detail decides which fields show and which
 * are required, a status response decides whether the form is read-only or editable, and the
 * user's entries are sent to the view model on save. The view model pushes data in through
 * LiveData observers registered in onViewCreated, and the fragment answers with presenter calls
 * for saving documents and bank data. State shared across methods lives in bankForm, which gathers
 * the values to submit, and documentImages, which holds the four picked or removed document
 * images. A save with documents takes two steps: saveDocuments first, then submitBankInfo once the
 * documents observer delivers file IDs.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.qupworld.lib.ui.EditText
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Token
import global.taas.wez.driver.R
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import unnamed.ViewUtils.showAlertRes

/**
 * Every view lookup goes through requireView(), so each method here may only run while the
 * fragment's view exists, which holds for click, text and LiveData callbacks bound to
 * viewLifecycleOwner.
 */
class BankInfoFragment @Inject constructor() : BaseAppFragment<BankInfoViewModel>() {

    /**
     * Menu items are null until onCreateOptionsMenu runs, which is why every use below goes
     * through a safe call. Writes made before that are lost.
     */
    private var saveItem: MenuItem? = null
    private var editItem: MenuItem? = null
    private var deleteItem: MenuItem? = null
    /**
     * Read once from the view model in onViewCreated. A case-insensitive "MOLPay" match shows the
     * NRIC, email and phone fields and changes the branch field hint in applyBankFormConfig.
     */
    private var gateway = ""
    /**
     * Collects every value sent on save. It also keeps the full account number and SSN while the
     * fields show masked text, so the edit action can put the real values back.
     */
    private val bankForm = BankForm()
    /**
     * Slots 0 to 3 hold front, back, additional front and additional back. Null means untouched,
     * "-1" means the user removed the stored document, and any other text is a new image as Base64
     * JPEG. A non-empty slot sends the save through saveDocuments.
     */
    private val documentImages = arrayOfNulls<String>(4)

    override val layoutId: Int = R.layout.banking_info_frag

    /**
     * Wires listeners and observers, then sets up gateway-dependent fields. The observers can
     * deliver values as soon as the view lifecycle is active, so every handler they call relies on
     * the views found here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this the fragment gets no onCreateOptionsMenu, so saveItem, editItem and
        // deleteItem stay null and no menu action can run.
        setHasOptionsMenu(true)
        setActivityTitle(getString(R.string.banking_information))
        schedule { bindImageClicks() }
        setupRelationshipSpinner()
        // Checking "no" shows the beneficiary section, but only when the loaded config has
        // showRelationship set (see setRelationshipVisible). Checking "yes" hides it. The save
        // state is recomputed first because the beneficiary fields only count as required when
        // "yes" is not checked.
        requireView().findViewById<RadioGroup>(ViewIds.rdg_your_account).setOnCheckedChangeListener { _, checkedId ->
            updateSaveEnabled()
            when(checkedId) {
                R.id.rbYes -> setRelationshipVisible(false)
                R.id.rbNo  -> setRelationshipVisible(true)
            }
        }
        schedule { addTextWatchers() }
        val lifecycleOwner = viewLifecycleOwner
        val vm = presenter!!
        // The status response drives read-only or edit mode. The config detail drives field
        // visibility and required hints. A save response shows success or an error. Any non-null
        // value on saveFinishedLiveData closes the host activity.
        vm.bankStatusLiveData.observe(lifecycleOwner, this::applyBankStatus)
        vm.bankInfoLiveData.observe(lifecycleOwner) { bankInfo -> bankInfo?.let { applyBankFormConfig(it.response) } }
        vm.saveResponseLiveData.observe(lifecycleOwner) { response -> if (response != null) handleSaveResponse(response) }
        vm.saveFinishedLiveData.observe(lifecycleOwner) { finished -> if (finished != null) activity?.finish() }
        // Second step of a save with documents. The file IDs returned for the four slots go into
        // bankForm before submitBankInfo runs, so the submitted form refers to the uploaded files.
        vm.documentsLiveData.observe(lifecycleOwner) { documents ->
            if (documents != null) {
                bankForm.documentFileId = documents.documentFileId
                bankForm.documentFileIdBack = documents.documentFileIdBack
                bankForm.addlDocumentFileId = documents.addlDocumentFileId
                bankForm.addlDocumentFileIdBack = documents.addlDocumentFileIdBack
                submitBankInfo()
            }
        }
        gateway = vm.getGateway()
        // Case-insensitive match, so "molpay" also counts. Later, applyBankFormConfig can still
        // show these fields when the config flags them as required, even for other gateways.
        if ("MOLPay".equals(gateway, true)) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilNRIC).show()
            requireView().findViewById<TextInputLayout>(ViewIds.tilEmail).show()
            requireView().findViewById<TextInputLayout>(ViewIds.tilPhone).show()
        } else {
            requireView().findViewById<TextInputLayout>(ViewIds.tilNRIC).hide()
            requireView().findViewById<TextInputLayout>(ViewIds.tilEmail).hide()
            requireView().findViewById<TextInputLayout>(ViewIds.tilPhone).hide()
        }
    }

    /**
     * Tapping the birth-date field or its layout opens the picker. Each upload icon toggles
     * between picking and removing. Each detail icon opens an explanation dialog.
     */
    private fun bindImageClicks() {
        requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).setOnUserClickListener { showDatePicker() }
        requireView().findViewById<TextInputLayout>(ViewIds.tilBirthDate).setOnUserClickListener { showDatePicker() }
        requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).setOnUserClickListener { onDocumentUpload() }
        requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).setOnUserClickListener { onDocumentBackUpload() }
        requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).setOnUserClickListener { onAddlDocumentUpload() }
        requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).setOnUserClickListener { onAddlDocumentBackUpload() }
        // Both additional-document detail icons open the same dialog (true), and both
        // main-document detail icons open the other one (false).
        requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetail).setOnUserClickListener { showDocumentDetail(true) }
        requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetailBack).setOnUserClickListener { showDocumentDetail(true) }
        requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).setOnUserClickListener { showDocumentDetail(false) }
        requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).setOnUserClickListener { showDocumentDetail(false) }
    }

    // An empty field opens the picker, otherwise the picked document is removed
    private fun onDocumentUpload() {
        // Request code 101 comes back in onActivityResult and puts the picked image in slot 0.
        if (requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).text.toString().isEmpty()) {
            pickImage(101)
            return
        }
        // This check runs after the field is cleared, so it sees the new text. The text watcher
        // does not cover document fields, and handleImagePicked rechecks after a new pick.
        documentImages[0] = "-1"
        requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).setText("")
        updateSaveEnabled()
        // The icon goes back to the upload image, so the next tap on this now empty field starts a
        // pick again.
        requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).setImageResource(R.drawable.ic_uploading)
    }

    /**
     * Same toggle as onDocumentUpload, for the back of the main document: request code 102 and
     * slot 1.
     */
    private fun onDocumentBackUpload() {
        if (requireView().findViewById<TextInputEditText>(ViewIds.edtDocumentBack).text.toString().isEmpty()) {
            pickImage(102)
            return
        }
        documentImages[1] = "-1"
        requireView().findViewById<TextInputEditText>(ViewIds.edtDocumentBack).setText("")
        updateSaveEnabled()
        requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).setImageResource(R.drawable.ic_uploading)
    }

    /**
     * Same toggle for the front of the additional document: request code 103 and slot 2.
     */
    private fun onAddlDocumentUpload() {
        if (requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).text.toString().isEmpty()) {
            pickImage(103)
            return
        }
        documentImages[2] = "-1"
        requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).setText("")
        updateSaveEnabled()
        requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).setImageResource(R.drawable.ic_uploading)
    }

    /**
     * Same toggle for the back of the additional document: request code 104 and slot 3.
     */
    private fun onAddlDocumentBackUpload() {
        if (requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocumentBack).text.toString().isEmpty()) {
            pickImage(104)
            return
        }
        documentImages[3] = "-1"
        requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocumentBack).setText("")
        updateSaveEnabled()
        requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).setImageResource(R.drawable.ic_uploading)
    }

    /**
     * Each text field with a required flag re-runs the save-button check on every change. The four
     * document fields and the birth date have no watcher; their check runs wherever their text is
     * set in code.
     */
    private fun addTextWatchers() {
        requireView().findViewById<EditText>(ViewIds.edtBankName).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtAccName).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<android.widget.EditText>(ViewIds.edtAccNumber).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<android.widget.EditText>(ViewIds.edtSSN).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtAddress).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtZipCode).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtState).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtCity).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtCheckNumber).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtNRIC).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<TextInputEditText>(ViewIds.edtPhone).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edtEmail).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edt_other_relationship).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<EditText>(ViewIds.edt_id_ic).setOnTextChangeListener { updateSaveEnabled() }
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtSortCode).setOnTextChangeListener { updateSaveEnabled() }
    }

    /**
     * Picks one of three modes. With no response, the form is hidden. With a saved account number,
     * the form is filled and read-only. Otherwise the form is a new, possibly editable entry
     * pre-filled from the profile.
     */
    private fun applyBankStatus(bankInfoStatus: BankingStatusResponse?) {
        val barcode = bankInfoStatus?.response
        // A missing response hides the whole form and asks the presenter for its empty state. The
        // early return skips all menu changes.
        if (barcode == null) {
            presenter?.showEmpty()
            requireView().findViewById<ConstraintLayout>(ViewIds.llParent).hide()
            return
        }
        // A null verification flag counts as not verified.
        val verified = barcode.isVerified ?: false
        var done = false
        val bankInfo = barcode.bankInfo
        val driverSettings = (presenter as BankInfoViewModel?)!!.getDriverSettings()
        // A stored record only counts as existing when it has a non-empty bank number; a record
        // without one falls through to new-entry mode.
        if (bankInfo != null && !bankInfo.bankNumber.isNullOrEmpty()) {
            // A verified record cannot be edited or saved here. If the driver settings allow
            // banking updates, it can only be deleted.
            if (verified) {
                setFieldsEnabled(false)
                editItem?.isVisible = false
                saveItem?.isVisible = false
                requireView().findViewById<TextView>(ViewIds.tvStatus).text = getString(R.string.verified)
                requireView().findViewById<TextView>(ViewIds.tvStatus)!!.setTextColor(resolveColor(requireActivity(), R.color.green_book))
                // Delete appears only when allowDrvUpdateBanking is exactly true; a null setting
                // hides it.
                deleteItem?.isVisible = if (driverSettings?.allowDrvUpdateBanking == true) true else false
            } else {
                // An unverified record starts read-only. Editing is offered only when the driver
                // settings allow banking updates, and delete stays as set in onCreateOptionsMenu.
                setFieldsEnabled(false)
                editItem?.isVisible = if (driverSettings?.allowDrvUpdateBanking == true) true else false
                saveItem?.isVisible = false
                requireView().findViewById<TextView>(ViewIds.tvStatus).text = getString(R.string.not_verified)
                requireView().findViewById<TextView>(ViewIds.tvStatus)!!.setTextColor(resolveColor(requireActivity(), R.color.red_3))
            }
            requireView().findViewById<TextView>(ViewIds.tvStatus).show()
            fillBankInfo(bankInfo)
            done = true
        }
        // New-entry mode: save is offered and fields are editable only when allowDrvUpdateBanking
        // is true. With a null or false setting, the form stays read-only and cannot be saved.
        if (!done) {
            requireView().findViewById<TextView>(ViewIds.tvStatus).hide()
            editItem?.isVisible = false
            saveItem?.isVisible = if (driverSettings?.allowDrvUpdateBanking == true) true else false
            setFieldsEnabled(if (driverSettings?.allowDrvUpdateBanking == true) true else false)
            fillFromProfile()
        }
        // The status label only shows for the Stripe payment method. This runs last, so it
        // overrides the show() in the record branch.
        if (!"Stripe".equals(presenter?.getPaymentMethod(), true)) {
            requireView().findViewById<TextView>(ViewIds.tvStatus).hide()
        }
    }

    /**
     * Pre-fills a new entry from the stored contact info and driver profile. A field is only set
     * when its source value is non-empty, so anything already typed is kept when the source is
     * blank.
     */
    private fun fillFromProfile() {
        val bankInfoViewModel = presenter!!
        val driverProfile = bankInfoViewModel.getDriverProfile()
        val contactInfo = bankInfoViewModel.getContactInfo()
        if (contactInfo != null) {
            if (!contactInfo.email.isNullOrEmpty()) {
                requireView().findViewById<EditText>(ViewIds.edtEmail).setText(contactInfo.email)
            }
            if (contactInfo.phoneFormat != null) {
                requireView().findViewById<TextInputEditText>(ViewIds.edtPhone).setText(contactInfo.phoneFormat!!.full)
            }
        }
        if (driverProfile != null) {
            if (!driverProfile.bankAddress.isNullOrEmpty()) {
                requireView().findViewById<EditText>(ViewIds.edtAddress).setText(driverProfile.bankAddress)
            }
            // A pre-filled birth date keeps its field and layout clickable, so the date picker can
            // still change it.
            if (!driverProfile.dateOfBirth.isNullOrEmpty()) {
                requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).setText(driverProfile.dateOfBirth)
                requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).setClickable(true)
                requireView().findViewById<TextInputLayout>(ViewIds.tilBirthDate).setClickable(true)
            }
            if (!driverProfile.bankCity.isNullOrEmpty()) {
                requireView().findViewById<EditText>(ViewIds.edtCity).setText(driverProfile.bankCity)
            }
            if (!driverProfile.bankState.isNullOrEmpty()) {
                requireView().findViewById<EditText>(ViewIds.edtState).setText(driverProfile.bankState)
            }
            if (!driverProfile.bankZip.isNullOrEmpty()) {
                requireView().findViewById<EditText>(ViewIds.edtZipCode).setText(driverProfile.bankZip)
            }
            if (!driverProfile.drvId.isNullOrEmpty()) {
                requireView().findViewById<EditText>(ViewIds.edtNRIC).setText(driverProfile.drvId)
            }
        }
    }

    /**
     * Turns the save item on only when every field the config marks as required has a value. Each
     * zN is false exactly when its field is empty and its config flag is set. For example,
     * bankName true with an empty bank-name field gives z1 false, so save is disabled.
     */
    private fun updateSaveEnabled() {
        val barcode = (presenter as BankInfoViewModel?)!!.bankInfoLiveData.value
        val `object` = barcode?.response
        // Before the config arrives, nothing is checked and the save item keeps whatever state it
        // had.
        if (`object` == null) {
            return
        }
        // A field whose flag is false never blocks saving, even when empty, because the && inside
        // the negation is then false.
        val z1 = !(requireView().findViewById<EditText>(ViewIds.edtBankName).text.isNullOrEmpty() && `object`.bankName)
        val z2 = !(requireView().findViewById<EditText>(ViewIds.edtAccName).text.isNullOrEmpty() && `object`.accountName)
        val z3 = !(requireView().findViewById<android.widget.EditText>(ViewIds.edtSSN).text.isNullOrEmpty() && `object`.ssn)
        val z4 = !(requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).text.isNullOrEmpty() && `object`.birthDay)
        val z5 = !(requireView().findViewById<EditText>(ViewIds.edtAddress).text.isNullOrEmpty() && `object`.address)
        val z6 = !(requireView().findViewById<EditText>(ViewIds.edtZipCode).text.isNullOrEmpty() && `object`.zipCode)
        val z7 = !(requireView().findViewById<EditText>(ViewIds.edtCity).text.isNullOrEmpty() && `object`.city)
        val z8 = !(requireView().findViewById<EditText>(ViewIds.edtState).text.isNullOrEmpty() && `object`.state)
        // The same verificationDocument flag requires both front and back; z11 and z12 do the same
        // for additionalDocument.
        val z9 = !(requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).text.isNullOrEmpty() && `object`.verificationDocument)
        val z10 = !(requireView().findViewById<TextInputEditText>(ViewIds.edtDocumentBack).text.isNullOrEmpty() && `object`.verificationDocument)
        val z11 = !(requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).text.isNullOrEmpty() && `object`.additionalDocument)
        val z12 = !(requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocumentBack).text.isNullOrEmpty() && `object`.additionalDocument)
        val z13 = !(requireView().findViewById<EditText>(ViewIds.edtCheckNumber).text.isNullOrEmpty() && `object`.checkNumber)
        val isBranchValid = isBranchValid(`object`)
        val z14 = !(requireView().findViewById<android.widget.EditText>(ViewIds.edtAccNumber).text.isNullOrEmpty() && `object`.bankNumber)
        val z15 = !(requireView().findViewById<EditText>(ViewIds.edtNRIC).text.isNullOrEmpty() && `object`.driverIc)
        val z17 = !(requireView().findViewById<TextInputEditText>(ViewIds.edtPhone).text.isNullOrEmpty() && `object`.phone)
        // When email is required, it must be non-empty and must also pass EmailValidator.isValid.
        // Text that fails the validator disables save just like an empty field.
        val z18 = !((requireView().findViewById<EditText>(ViewIds.edtEmail).text.isNullOrEmpty() || !EmailValidator.isValid(requireView().findViewById<EditText>(ViewIds.edtEmail).text.toString())) && `object`.email)
        val z19 = !(requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtSortCode).text.isNullOrEmpty() && `object`.sortCode)
        val checkedRadioButtonId = requireView().findViewById<RadioGroup>(ViewIds.rdg_your_account).checkedRadioButtonId
        // With "yes" checked, or when the config does not show the owner question, the beneficiary
        // fields are not required. Any other state, including no choice at all, requires the
        // beneficiary ID and, for "other" (position 5), the free-text relationship too.
        var isEmpty2 = true
        // Position 5 of the relationship spinner is "other", as set up in
        // setupRelationshipSpinner.
        if (checkedRadioButtonId != R.id.rbYes && `object`.showRelationship == true) {
            isEmpty2 = !requireView().findViewById<EditText>(ViewIds.edt_id_ic).text.isNullOrEmpty()
            if (requireView().findViewById<Spinner>(ViewIds.spn_relationship).selectedItemPosition == 5) {
                isEmpty2 = isEmpty2 && !requireView().findViewById<EditText>(ViewIds.edt_other_relationship).text.isNullOrEmpty()
            }
        }
        // All checks must be true together, including the branch check and the beneficiary check.
        saveItem?.setEnabled(if (z1 && z2 && z3 && z4 && z5 && z6 && z7 && z8 && z9 && z10 && z13 && isBranchValid && z14 && z15 && z18 && z17 && z11 && z12 && isEmpty2 && z19) true else false)
    }

    /**
     * Returns true when the config does not require a routing number. When it is required, the
     * branch text must be non-empty and, if the config has a bank list, must equal one of its bank
     * names ignoring case. For example, "city bank" matches "City Bank", but "City" does not.
     */
    private fun isBranchValid(barcode: BankInfoDetail?): Boolean {
        if (barcode == null) {
            return false
        }
        if (!barcode.routingNumber) {
            return true
        }
        val text = requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).text
        if (text.isNullOrEmpty()) {
            return false
        }
        val bankInfo = barcode.bankInfo
        // With no bank list, any non-empty branch text passes, since there is nothing to check it
        // against.
        if (!bankInfo.isNullOrEmpty()) {
            return bankInfo.any { it.bankName.equals(text.toString(), true) }
        }
        return true
    }

    /**
     * Fills the branch field's autocomplete with the config's bank names. With a null or empty
     * list, no adapter is set and the field takes free text.
     */
    private fun addBankInfoSpinner(bankInfo: BankInfoDetail?) {
        if (bankInfo == null) return
        val bankInfo = bankInfo.bankInfo
        if (!bankInfo.isNullOrEmpty()) {
            val arrayAdapter = SpinnerAdapter(requireContext())
            arrayAdapter.addAll(bankInfo.map { it.bankName }.toList())
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).setAdapter(arrayAdapter)
            // Opening the dropdown on focus lets the user choose a name. A chosen name is what
            // isBranchValid checks and what submitBankInfo maps to a bank code.
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).showDropDown()
                }
            }
        }
    }

    /**
     * Opens a bottom-sheet date picker for the birth date, starting from the current birth-date
     * text when there is one and from today otherwise.
     */
    @SuppressLint("InflateParams")
    private fun showDatePicker() {
        val requestCode = requireContext()
        val bottomSheetDialog = createBottomSheetDialog(requestCode)
        val inflate = layoutInflater.inflate(R.layout.dialog_select_date, null)
        val datePicker = inflate.findViewById<DatePicker>(R.id.datePicker)
        // Today is the latest date the picker allows, so future birth dates cannot be picked.
        datePicker.maxDate = Date().time
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var monthOfYear = calendar.get(Calendar.MONTH)
        var dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        val charSequence = requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).text.toString()
        // The stored birth-date text is parsed with DateUtils.parseDate, so its format must match
        // what that parser expects. The same calendar is passed on to the confirm action.
        if (!TextUtils.isEmpty(charSequence)) {
            calendar.time = DateUtils.parseDate(charSequence)
            year = calendar.get(Calendar.YEAR)
            monthOfYear = calendar.get(Calendar.MONTH)
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        }
        datePicker.init(year, monthOfYear, dayOfMonth) { _, year2, month, dayOfMonth2 ->
            val callback = Calendar.getInstance()
            callback[year2, month] = dayOfMonth2
        }
        // The confirm action receives the calendar, the picker, this fragment and the dialog; the
        // cancel action receives only the dialog.
        inflate.findViewById<Button>(R.id.btnYes).setOnUserClickListener(DatePickerYesAction(calendar, datePicker, this, bottomSheetDialog))
        inflate.findViewById<Button>(R.id.btnNo).setOnUserClickListener(DatePickerNoAction(bottomSheetDialog))
        bottomSheetDialog.setContentView(inflate)
        // The dialog cannot be cancelled by back or outside taps, so it only closes through its
        // own buttons.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.show()
    }

    /**
     * Applies the config detail to the form. Each required flag shows its field and adds " *" to
     * its hint. Paired hide flags hide fields. When neither flag of a pair is set, that field
     * keeps its current visibility.
     */
    private fun applyBankFormConfig(barcode: BankInfoDetail?) {
        if (barcode == null) {
            return
        }
        // The label reads IBAN or account number. For example, useIBAN true and bankNumber true
        // gives the IBAN label followed by " *", and the branch field is hidden.
        var accNumber = getString(if (barcode.useIBAN == true) R.string.iban_number else R.string.account_number)
        if (barcode.useIBAN == true) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilBranchName).hide()
        } else {
            requireView().findViewById<TextInputLayout>(ViewIds.tilBranchName).show()
        }
        val tilAccNumber = requireView().findViewById<TextInputLayout>(ViewIds.tilAccNumber)
        // When bankNumber is false, the account-number layout is not shown here, but its hint is
        // still set without the star.
        if (barcode.bankNumber) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilAccNumber).show()
            accNumber = "$accNumber *"
        }
        tilAccNumber.setHint(accNumber)
        val routingTransit = if ("MOLPay".equals(gateway, true)) getString(R.string.bank_name) else getString(R.string.routing_transit_branch)
        val tilBranchName = requireView().findViewById<TextInputLayout>(ViewIds.tilBranchName)
        // Under MOLPay the branch field is labelled as a bank name. When routingNumber is
        // required, the hint ends in two spaces and a star.
        tilBranchName.setHint(if (barcode.routingNumber) "$routingTransit  *" else routingTransit)
        // Sort code replaces the branch field when useSortCode is set. The sortCode flag below
        // only adds the required star and does not show the field by itself.
        if (barcode.useSortCode) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilSortCode).show()
            requireView().findViewById<TextInputLayout>(ViewIds.tilBranchName).hide()
        } else {
            requireView().findViewById<TextInputLayout>(ViewIds.tilSortCode).hide()
        }
        if (barcode.sortCode) {
            val tilSortCode = requireView().findViewById<TextInputLayout>(ViewIds.tilSortCode)
            tilSortCode.setHint("${getString(R.string.sort_code)} *")
        }
        if (barcode.birthDay) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilBirthDate).show()
            val tilBirthDate = requireView().findViewById<TextInputLayout>(ViewIds.tilBirthDate)
            tilBirthDate.setHint("${getString(R.string.date_of_birth)} *")
        }
        if (barcode.zipCode) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilZipCode).show()
            val tilZipCode = requireView().findViewById<TextInputLayout>(ViewIds.tilZipCode)
            tilZipCode.setHint("${getString(R.string.postal_code)} *")
        }
        when {
            // checkNumber wins over hideCheckNumber when both are set, because the when stops at
            // its first true branch.
            barcode.checkNumber -> {
                requireView().findViewById<TextInputLayout>(ViewIds.tilCheckNumber).show()
                val tilCheckNumber = requireView().findViewById<TextInputLayout>(ViewIds.tilCheckNumber)
                tilCheckNumber.setHint("${getString(R.string.check_number)} *")
            }
            barcode.hideCheckNumber -> {
                requireView().findViewById<TextInputLayout>(ViewIds.tilCheckNumber).hide()
            }
        }
        if (barcode.address) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilAddress).show()
            val tilAddress = requireView().findViewById<TextInputLayout>(ViewIds.tilAddress)
            tilAddress.setHint("${getString(R.string.address)} *")
        }
        if (barcode.accountName) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilAccName).show()
            val tilAccName = requireView().findViewById<TextInputLayout>(ViewIds.tilAccName)
            tilAccName.setHint("${getString(R.string.name_account)} *")
        }
        if (barcode.city) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilCity).show()
            val tilCity = requireView().findViewById<TextInputLayout>(ViewIds.tilCity)
            tilCity.setHint("${getString(R.string.city)} *")
        }
        // The beneficiary ID and relationship hints always carry the star. They are only enforced
        // in updateSaveEnabled when showRelationship is true and "yes" is not checked.
        val tilIdLayout = requireView().findViewById<TextInputLayout>(ViewIds.tl_id_ic)
        tilIdLayout.setHint("${getString(R.string.beneficiary_idic)} *")

        val tilRelationship = requireView().findViewById<TextInputLayout>(ViewIds.tl_other_relationship)
        tilRelationship.setHint("${getString(R.string.relationship_with_beneficiary)} *")
        when {
            // Front and back of the main document are shown or hidden as a pair. If
            // verificationDocument and hideVerificationDocument are both false, both keep their
            // current state.
            barcode.verificationDocument -> {
                requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).show()
                requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).show()
                requireView().findViewById<View>(ViewIds.documentLine).show()
                requireView().findViewById<TextInputLayout>(ViewIds.tilDocument).show()
                val verificationDocument = getString(R.string.verification_document_front)
                val tilDocument = requireView().findViewById<TextInputLayout>(ViewIds.tilDocument)
                tilDocument.setHint("${verificationDocument} *")

                requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).show()
                requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).show()
                requireView().findViewById<View>(ViewIds.documentLineBack).show()
                val verificationDocumentBack = getString(R.string.verification_document_back)
                val tilDocumentBack = requireView().findViewById<TextInputLayout>(ViewIds.tilDocumentBack)
                tilDocumentBack.show()
                val tilDocumentBackHint = requireView().findViewById<TextInputLayout>(ViewIds.tilDocumentBack)
                tilDocumentBackHint.setHint("${verificationDocumentBack} *")
            }
            barcode.hideVerificationDocument -> {
                requireView().findViewById<TextInputLayout>(ViewIds.tilDocument).hide()
                requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).hide()
                requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).hide()
                requireView().findViewById<View>(ViewIds.documentLine).hide()

                requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).hide()
                requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).hide()
                requireView().findViewById<View>(ViewIds.documentLineBack).hide()
                requireView().findViewById<TextInputLayout>(ViewIds.tilDocumentBack).hide()
            }
        }
        // Unlike the main document, the additional-document pair is hidden whenever
        // additionalDocument is false; there is no separate hide flag.
        if (barcode.additionalDocument) {
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).show()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetail).show()
            requireView().findViewById<View>(ViewIds.addlDocumentLine).show()
            requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocument).show()
            val additionalDocumentHint = getString(R.string.additional_document_front)
            val tilAddlDocument = requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocument)
            tilAddlDocument.setHint("${additionalDocumentHint} *")

            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).show()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetailBack).show()
            requireView().findViewById<View>(ViewIds.addlDocumentLineBack).show()
            requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocumentBack).show()
            val additionalDocumentBack = getString(R.string.additional_document_back)
            val tilAddlDocumentBack = requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocumentBack)
            tilAddlDocumentBack.setHint("${additionalDocumentBack} *")
        } else {
            requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocument).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetail).hide()
            requireView().findViewById<View>(ViewIds.addlDocumentLine).hide()

            requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocumentBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetailBack).hide()
            requireView().findViewById<View>(ViewIds.addlDocumentLineBack).hide()
        }
        // bankName wins over hideBankName when both are set.
        if (barcode.bankName) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilBankName).show()
            val tilBankName = requireView().findViewById<TextInputLayout>(ViewIds.tilBankName)
            tilBankName.setHint("${getString(R.string.name_bank)} *")
        } else if (barcode.hideBankName) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilBankName).hide()
        }
        if (barcode.state) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilState).show()
            val tilState = requireView().findViewById<TextInputLayout>(ViewIds.tilState)
            tilState.setHint("${getString(R.string.state)} *")
        }
        when {
            // ssn wins over hideSsn when both are set.
            barcode.ssn -> {
                requireView().findViewById<TextInputLayout>(ViewIds.tilSSN).show()
                val ssniNriC = getString(R.string.ssn_ni)
                val tilSsn = requireView().findViewById<TextInputLayout>(ViewIds.tilSSN)
                tilSsn.setHint("$ssniNriC *")
            }
            barcode.hideSsn -> {
                requireView().findViewById<TextInputLayout>(ViewIds.tilSSN).hide()
            }
        }
        if (barcode.driverIc) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilNRIC).show()
            val nricPassport = getString(R.string.nric_passport)
            val tilNricHint = requireView().findViewById<TextInputLayout>(ViewIds.tilNRIC)
            tilNricHint.setHint("$nricPassport *")
        }
        if (barcode.phone) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilPhone).show()
            val tilPhone = requireView().findViewById<TextInputLayout>(ViewIds.tilPhone)
            tilPhone.setHint("${getString(R.string.phone)} *")
        }
        if (barcode.email) {
            requireView().findViewById<TextInputLayout>(ViewIds.tilEmail).show()
            val tilEmail = requireView().findViewById<TextInputLayout>(ViewIds.tilEmail)
            tilEmail.setHint("${getString(R.string.email)} *")
        }
        // A null or empty bank list leaves the branch field with no adapter.
        addBankInfoSpinner(barcode)
        // Without showRelationship, the owner question and its radio group are hidden, and
        // updateSaveEnabled then does not require the beneficiary fields.
        if (barcode.showRelationship != true) {
            requireView().findViewById<TextView>(ViewIds.is_your_account).hide()
            requireView().findViewById<RadioGroup>(ViewIds.rdg_your_account).hide()
        }
        // The config decides which fields are required, so the save state must be recomputed once
        // the config has been applied.
        updateSaveEnabled()
    }

    /**
     * Fills the form from a stored record. Masked values go to the screen while the full values go
     * into bankForm, and upload controls are hidden because the form starts read-only.
     */
    private fun fillBankInfo(record: BankInfoRecord) {
        val detail = (presenter as BankInfoViewModel?)!!.bankInfoLiveData.value?.response
        // The stored legal token is kept so a later save without a new token still submits it.
        bankForm.legalToken = record.legalToken
        if (!record.bankName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtBankName).setText(record.bankName.toString())
        }
        if (!record.bankNumber.isNullOrEmpty()) {
            val bankNumber = record.bankNumber
            bankForm.accountNumber = bankNumber
            // Only the last four digits are shown
            val toString = if (record.bankNumber.length > 4) record.bankNumber.subSequence(record.bankNumber.length - 4, record.bankNumber.length).toString() else bankNumber
            // For example, bank number "123456789" shows as "*6789", and "123" shows as "*123".
            // bankForm keeps the full number.
            requireView().findViewById<android.widget.EditText>(ViewIds.edtAccNumber).setText("*$toString")
        }
        if (!record.routingNumber.isNullOrEmpty()) {
            // With a bank list, the stored routing number is shown as the matching bank's name.
            // With no list or no match, the raw routing number is shown.
            if (detail?.bankInfo.isNullOrEmpty()) {
                requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).setText(record.routingNumber.toString())
            } else {
                requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).setText(
                    detail?.bankInfo?.firstOrNull { it.bankCode == record.routingNumber }?.bankName
                        ?: record.routingNumber.toString()
                )
            }
        }
        if (!record.accountName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtAccName).setText(record.accountName.toString())
        }
        if (!record.birthDay.isNullOrEmpty()) {
            requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).setText(record.birthDay.toString())
        }
        if (!record.address.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtAddress).setText(record.address.toString())
        }
        if (!record.city.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtCity).setText(record.city.toString())
        }
        if (!record.zipCode.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtZipCode).setText(record.zipCode.toString())
        }
        if (!record.state.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtState).setText(record.state.toString())
        }
        if (!record.sortCode.isNullOrEmpty()) {
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtSortCode).setText(record.sortCode.toString())
        }
        if (!record.ssn.isNullOrEmpty()) {
            // The SSN is always shown as a fixed mask. The real value stays in bankForm until the
            // edit action puts it back.
            requireView().findViewById<android.widget.EditText>(ViewIds.edtSSN).setText("************")
            bankForm.ssn = record.ssn
        }
        if (!record.checkNumber.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtCheckNumber).setText(record.checkNumber.toString())
        }
        // Only the last path segment is shown. For example, "docs/2/front.jpg" becomes
        // "front.jpg". A value with no "/" is shown unchanged.
        if (!record.verificationDocumentFront.isNullOrEmpty()) {
            val item = when {
                record.verificationDocumentFront.contains("/") -> {
                    record.verificationDocumentFront.split("/").last()
                }
                else -> {
                    record.verificationDocumentFront
                }
            }
            requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).setClickable(true)
            requireView().findViewById<TextInputLayout>(ViewIds.tilDocument).setClickable(true)
            requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).setText(item)
            // The trash icon means the next tap on this icon removes the document, because the
            // field is now non-empty (see onDocumentUpload). The icon stays hidden until the edit
            // action shows it.
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).setImageResource(R.drawable.ic_trash_red)
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).hide()
            requireView().findViewById<View>(ViewIds.documentLine).hide()
        } else {
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).hide()
            requireView().findViewById<View>(ViewIds.documentLine).hide()
        }

        // Same handling as the front document, for the back.
        if (!record.verificationDocumentBack.isNullOrEmpty()) {
            val item = when {
                record.verificationDocumentBack.contains("/") -> {
                    record.verificationDocumentBack.split("/").last()
                }
                else -> {
                    record.verificationDocumentBack
                }
            }
            requireView().findViewById<TextInputEditText>(ViewIds.edtDocumentBack).setClickable(true)
            requireView().findViewById<TextInputLayout>(ViewIds.tilDocumentBack).setClickable(true)
            requireView().findViewById<TextInputEditText>(ViewIds.edtDocumentBack).setText(item)
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).setImageResource(R.drawable.ic_trash_red)
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).hide()
            requireView().findViewById<View>(ViewIds.documentLineBack).hide()
        } else {
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).hide()
            requireView().findViewById<View>(ViewIds.documentLineBack).hide()
        }

        // Same handling for the front of the additional document.
        if (!record.additionalDocumentFront.isNullOrEmpty()) {
            val item = when {
                record.additionalDocumentFront.contains("/") -> {
                    record.additionalDocumentFront.split("/").last()
                }
                else -> {
                    record.additionalDocumentFront
                }
            }
            requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocument).setClickable(true)
            requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).setClickable(true)
            requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).setText(item)
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).setImageResource(R.drawable.ic_trash_red)
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetail).hide()
            requireView().findViewById<View>(ViewIds.addlDocumentLine).hide()
        } else {
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetail).hide()
            requireView().findViewById<View>(ViewIds.addlDocumentLine).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).hide()
        }

        // Same handling for the back of the additional document.
        if (!record.additionalDocumentBack.isNullOrEmpty()) {
            val item = when {
                record.additionalDocumentBack.contains("/") -> {
                    record.additionalDocumentBack.split("/").last()
                }
                else -> {
                    record.additionalDocumentBack
                }
            }
            requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocumentBack).setClickable(true)
            requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocumentBack).setClickable(true)
            requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocumentBack).setText(item)
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).setImageResource(R.drawable.ic_trash_red)
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetailBack).hide()
            requireView().findViewById<View>(ViewIds.addlDocumentLineBack).hide()
        } else {
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetailBack).hide()
            requireView().findViewById<View>(ViewIds.addlDocumentLineBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).hide()
        }

        if (!record.driverIc.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtNRIC).setText(record.driverIc.toString())
        }
        if (!record.phone.isNullOrEmpty()) {
            requireView().findViewById<TextInputEditText>(ViewIds.edtPhone).setText(record.phone.toString())
        }
        if (!record.email.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edtEmail).setText(record.email.toString())
        }
        if (!record.beneficiaryIDIC.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edt_id_ic).setText(record.beneficiaryIDIC.toString())
        }
        if (!record.relationshipOtherName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(ViewIds.edt_other_relationship).setText(record.relationshipOtherName.toString())
        }
        // The stored relationship is 1-based and the spinner is 0-based. For example, "6" selects
        // position 5, "other", matching the +1 in submitBankInfo.
        if (record.bankRelationship != null) {
            requireView().findViewById<Spinner>(ViewIds.spn_relationship).setSelection(record.bankRelationship!!.toInt() - 1)
        }
        // A null owner flag counts as "no". Checking a button runs the radio listener, which
        // updates the beneficiary section and the save state.
        if (record.isBankAccountOwner == true) {
            requireView().findViewById<RadioGroup>(ViewIds.rdg_your_account).check(R.id.rbYes)
        } else {
            requireView().findViewById<RadioGroup>(ViewIds.rdg_your_account).check(R.id.rbNo)
        }
    }

    /**
     * Shows a dialog explaining acceptable documents, using the additional-document texts when
     * isAdditional is true and the main-document texts otherwise.
     */
    @SuppressLint("InflateParams")
    private fun showDocumentDetail(isAdditional: Boolean) {
        val inflate = layoutInflater.inflate(R.layout.dialog_detail_document, null)
        val alertDialog = getMessageBarBuilder(requireActivity()).apply { setView(inflate) }.create()
        val btnClose = inflate.findViewById<Button>(R.id.btnClose)
        val tvContent = inflate.findViewById<TextView>(R.id.tvContent)
        val tvTitle = inflate.findViewById<TextView>(R.id.tvTitle)
        if (isAdditional) {
            tvTitle.text = getString(R.string.bank_info_add_document_acceptable)
            tvContent.text = getString(R.string.bank_info_add_document_tooltip)
        } else {
            tvTitle.text = getString(R.string.bank_info_document_acceptable)
            tvContent.text = getString(R.string.bank_info_document_tooltip)
        }
        btnClose.setOnUserClickListener { alertDialog.dismiss() }
        alertDialog.setContentView(inflate)
        alertDialog.show()
    }

    /**
     * Switches the form between editable and read-only. Text fields change their enabled state,
     * while the birth date and the radio buttons change only their clickable state.
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        requireView().findViewById<EditText>(ViewIds.edtBankName).isEnabled = enabled
        requireView().findViewById<android.widget.EditText>(ViewIds.edtAccNumber).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtCheckNumber).isEnabled = enabled
        requireView().findViewById<android.widget.EditText>(ViewIds.edtSSN).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtState).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtZipCode).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtAddress).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtCity).isEnabled = enabled
        // The birth date stays enabled and only stops reacting to taps, so its picker cannot be
        // opened while the form is read-only.
        requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).setClickable(enabled)
        requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).setEnabled(enabled)
        requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).setEnabled(enabled)
        requireView().findViewById<EditText>(ViewIds.edtAccName).isEnabled = enabled
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtNRIC).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edtEmail).isEnabled = enabled
        requireView().findViewById<TextInputEditText>(ViewIds.edtPhone).isEnabled = enabled
        // The radio buttons only stop accepting taps. A check made in code, as in fillBankInfo,
        // still takes effect.
        requireView().findViewById<RadioButton>(ViewIds.rbYes).isClickable = enabled
        requireView().findViewById<RadioButton>(ViewIds.rbNo).isClickable = enabled
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtSortCode).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edt_other_relationship).isEnabled = enabled
        requireView().findViewById<EditText>(ViewIds.edt_id_ic).isEnabled = enabled
        requireView().findViewById<Spinner>(ViewIds.spn_relationship).isEnabled = enabled


        // Upload and detail icons for the main document appear only when enabling with a loaded
        // config that does not hide that document. The additional-document icons are not handled
        // here; the edit action shows them.
        val barcode = (presenter as BankInfoViewModel).bankInfoLiveData.value?.response
        if (enabled && barcode != null && !barcode.hideVerificationDocument) {
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).show()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).show()
            requireView().findViewById<View>(ViewIds.documentLine).show()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).show()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).show()
            requireView().findViewById<View>(ViewIds.documentLineBack).show()
        } else {
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).hide()
            requireView().findViewById<View>(ViewIds.documentLine).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).hide()
            requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).hide()
            requireView().findViewById<View>(ViewIds.documentLineBack).hide()
        }

    }

    /**
     * A return code of 200 shows a success snackbar and passes the response to SaveSuccessAction.
     * Any other code shows an alert with the message mapped from the return code.
     */
    private fun handleSaveResponse(response: BankingInfoResponse) {
        if (response.returnCode == 200) {
            activity?.let {
                showSnackbarRes(it, R.string.save_bank_success, callback = SaveSuccessAction(response, this))
            }
        } else {
            // When the server sends a message, it is added after the mapped text in parentheses;
            // otherwise only the mapped text is shown.
            if (response.response?.message == null) {
                showAlertRes(requireActivity(), ReturnCodeMapper.getMessage(response.returnCode), false)
            } else {
                val message = getString(ReturnCodeMapper.getMessage(response.returnCode)) +
                        " (${response.response?.message ?: null.toString()})"
                requireActivity().showAlert(message, false)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_edit, menu)
        saveItem = menu.findItem(R.id.actionSave)
        editItem = menu.findItem(R.id.actionEdit)
        deleteItem = menu.findItem(R.id.actionDelete)
        // Delete starts hidden. applyBankStatus shows it only for a verified record when updates
        // are allowed.
        deleteItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Every branch falls through to the superclass result, except edit while a save is in
     * progress, which returns true without changing anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDelete -> {
                activity?.let {
                    // The record is deleted only after the user confirms.
                    it.showConfirmation(R.string.confirm_remove_bank_info) {
                        (presenter as BankInfoViewModel).deleteBankInfo()
                    }
                }
            }
            R.id.actionEdit -> {
                val bankInfoViewModel = presenter!!
                // Ignores edit while the view model reports a save in progress, so the form is not
                // unlocked mid-save.
                if (bankInfoViewModel.isSaving) return true
                updateSaveEnabled()
                setFieldsEnabled(true)
                editItem?.isVisible = false
                saveItem?.isVisible = true
                // Shows the upload rows for each document the config allows, undoing the hiding
                // done in fillBankInfo.
                val barcode = bankInfoViewModel.bankInfoLiveData.value?.response
                if (barcode != null && !barcode.hideVerificationDocument) {
                    requireView().findViewById<TextInputLayout>(ViewIds.tilDocument).show()
                    requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).show()
                    requireView().findViewById<ImageView>(ViewIds.imvDocumentDetail).show()
                    requireView().findViewById<View>(ViewIds.documentLine).show()
                    requireView().findViewById<TextInputLayout>(ViewIds.tilDocumentBack).show()
                    requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).show()
                    requireView().findViewById<ImageView>(ViewIds.imvDocumentDetailBack).show()
                    requireView().findViewById<View>(ViewIds.documentLineBack).show()
                }
                if (barcode != null && barcode.additionalDocument) {
                    requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocument).show()
                    requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).show()
                    requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetail).show()
                    requireView().findViewById<View>(ViewIds.addlDocumentLine).show()
                    requireView().findViewById<TextInputLayout>(ViewIds.tilAddlDocumentBack).show()
                    requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).show()
                    requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentDetailBack).show()
                    requireView().findViewById<View>(ViewIds.addlDocumentLineBack).show()
                }
                // Puts the full account number and SSN from bankForm back in place of the masked
                // text, so a save without changes submits the real values.
                requireView().findViewById<android.widget.EditText>(ViewIds.edtAccNumber).setText(bankForm.accountNumber)
                requireView().findViewById<android.widget.EditText>(ViewIds.edtSSN).setText(bankForm.ssn)
                requireView().findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tvStatus).hide()
            }
            R.id.actionSave -> {
                // Any non-empty slot, whether a new image or a "-1" removal, sends the images
                // through saveDocuments first. The documents observer then calls submitBankInfo.
                // With all slots empty, the form is submitted directly.
                if (documentImages.filter { !it.isNullOrEmpty() }.isNotEmpty()) {
                    (presenter as BankInfoViewModel).saveDocuments(documentImages)
                } else {
                    submitBankInfo()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Copies every field into bankForm and submits it. When the config sets legalToken, it first
     * creates a Stripe bank-account token and submits only when that succeeds.
     */
    private fun submitBankInfo() {
        val bankInfoViewModel = presenter!!
        val liveData = bankInfoViewModel.bankInfoLiveData.value
        val barcode = liveData?.response
        val text: String = requireView().findViewById<EditText>(ViewIds.edtBankName).text.toString()
        val text2: String = requireView().findViewById<EditText>(ViewIds.edtAccName).text.toString()
        var branch = requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtBranchName).text.toString();
        // A branch name that matches a bank in the config list, ignoring case, is replaced by that
        // bank's code. Unmatched text is sent as typed.
        barcode?.bankInfo?.firstOrNull { it.bankName.equals(branch, true) }?.bankCode?.let {
            branch = it
        }
        val text4: String = requireView().findViewById<android.widget.EditText>(ViewIds.edtAccNumber).text.toString()
        val text5: String = requireView().findViewById<android.widget.EditText>(ViewIds.edtSSN).text.toString()
        val text6: String = requireView().findViewById<TextInputEditText>(ViewIds.edtBirthDate).text.toString()
        val text7: String = requireView().findViewById<EditText>(ViewIds.edtAddress).text.toString()
        val text8: String = requireView().findViewById<EditText>(ViewIds.edtZipCode).text.toString()
        val text9: String = requireView().findViewById<EditText>(ViewIds.edtCity).text.toString()
        val text10: String = requireView().findViewById<EditText>(ViewIds.edtState).text.toString()
        val text11: String = requireView().findViewById<EditText>(ViewIds.edtCheckNumber).text.toString()
        val text12: String = requireView().findViewById<EditText>(ViewIds.edtNRIC).text.toString()
        val text13: String = requireView().findViewById<TextInputEditText>(ViewIds.edtPhone).text.toString()
        val text14: String = requireView().findViewById<EditText>(ViewIds.edtEmail).text.toString()
        val text15: String = requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.edtSortCode).text.toString()
        var z: Boolean
        // With no config loaded, the token step is skipped.
        if (barcode != null) {
            z = barcode.legalToken
        } else
            z = false
        val isCheckedYes = requireView().findViewById<RadioGroup>(ViewIds.rdg_your_account).checkedRadioButtonId == R.id.rbYes
        val beneficiaryId: String = requireView().findViewById<EditText>(ViewIds.edt_id_ic).text.toString()
        val otherRelationship: String = requireView().findViewById<EditText>(ViewIds.edt_other_relationship).text.toString()
        // The spinner's 0-based position becomes a 1-based category, so "other" at position 5 is
        // sent as 6.
        var relationshipCategory: Int = requireView().findViewById<Spinner>(ViewIds.spn_relationship).selectedItemPosition + 1

        bankForm.bankName = text
        bankForm.accountName = text2
        bankForm.branchCode = branch
        bankForm.accountNumber = text4
        bankForm.ssn = text5
        bankForm.birthDate = text6
        bankForm.address = text7
        bankForm.zipCode = text8
        bankForm.city = text9
        bankForm.state = text10
        bankForm.checkNumber = text11
        bankForm.nric = text12
        bankForm.phone = text13
        bankForm.email = text14
        bankForm.isAccountOwner = isCheckedYes
        bankForm.beneficiaryId = beneficiaryId
        bankForm.otherRelationship = otherRelationship
        bankForm.relationship = relationshipCategory
        bankForm.sortCode = text15
        // On this path the submit happens inside the success callback, after legalToken holds the
        // new token's id.
        if (z) {
            // The first word of the account name is used as first name, the rest as last name
            val nameParts = text2.split(" ")
            // For example, "Ana Maria Lopez" gives "Ana" and "Maria Lopez". A single word gives an
            // empty last name, and an empty name gives two empty strings.
            val str = nameParts[0]
            val newName = text2.substring(str.length).trim()
            // The non-null assertion means a null publishable key throws here before any Stripe
            // call is made.
            val publishableKey = bankInfoViewModel.getPublishableKey(false)
            PaymentConfiguration.init(requireActivity(), publishableKey!!)
            val stripe = Stripe(requireActivity(), PaymentConfiguration.getInstance(requireActivity()).publishableKey)
            val firstName = bankForm.firstName
            val lastName = bankForm.lastName
            val middleName = bankForm.middleName
            val documentNumber = bankForm.documentNumber
            // The birth date is parsed with the same DateUtils.parseDate used by the picker. On
            // failure, the error message is shown in an alert and nothing is submitted.
            FragmentNavigator.createBankAccount(
                text13, text14, firstName, lastName, middleName, documentNumber,
                stripe, text8, text7, text9, text10,
                bankInfoViewModel.getCountry(), str, newName, DateUtils.parseDate(text6), { token: Token ->
                    bankForm.legalToken = token.id
                    (presenter as BankInfoViewModel).submitBankInfo(bankForm)
                }
            ) { errMsg: String ->
                activity?.let {
                    it.showAlert(errMsg, true)
                }
            }
        } else {
            // Direct path: the form goes to the view model with whatever legalToken it already
            // holds.
            bankInfoViewModel.submitBankInfo(bankForm)
        }
    }

    /**
     * Turns a picked image into a display name and Base64 JPEG text, and stores both in the slot
     * chosen by the request code. Input with no intent or no URI is ignored.
     */
    private fun handleImagePicked(data: Intent?, requestCode: Int) {
        if (data == null) {
            return
        }
        val uri = data.data ?: return
        var b64Str = ""
        // For content URIs, the display name comes from the resolver. A missing cursor or an empty
        // result gives an empty name.
        var name = if (uri.scheme == "content") {
            val cursor = requireActivity().contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val columnName = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    it.getString(columnName)
                } else {
                    ""
                }
            } ?: ""
        } else {
            ""
        }
        // Fallback name: the URI path minus everything up to and including the first "/". For
        // example, "/images/a.jpg" becomes "images/a.jpg". A null path ends the method with
        // nothing stored.
        if (name.isEmpty()) {
            name = uri.path ?: return
            val idx = name.indexOf("/")
            if (idx != -1) {
                name = name.substring(idx + 1)
            }
        }
        var bitmap: Bitmap? = null
        try {
            bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // If decoding fails, the IOException is only logged and b64Str stays empty. The slot then
        // counts as empty at save time, even though the field shows the name.
        bitmap?.let {
            val bos = ByteArrayOutputStream()
            // JPEG at quality 50 keeps the Base64 text small before it is stored in the slot.
            it.compress(Bitmap.CompressFormat.JPEG, 50, bos)
            b64Str = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
        }
        // Request codes 101 to 104 fill document slots 0 to 3
        when (requestCode) {
            101 -> {
                // Setting the name makes the field non-empty, so the next tap on the trash icon
                // removes the document. The save check runs again because document fields have no
                // text watcher.
                documentImages[0] = b64Str
                requireView().findViewById<TextInputEditText>(ViewIds.edtDocument).setText(name)
                requireView().findViewById<ImageView>(ViewIds.imvDocumentUpload).setImageResource(R.drawable.ic_trash_red)
                updateSaveEnabled()
                return
            }
            102 -> {
                documentImages[1] = b64Str
                requireView().findViewById<TextInputEditText>(ViewIds.edtDocumentBack).setText(name)
                requireView().findViewById<ImageView>(ViewIds.imvDocumentUploadBack).setImageResource(R.drawable.ic_trash_red)
                updateSaveEnabled()
                return
            }
            103 -> {
                documentImages[2] = b64Str
                requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocument).setText(name)
                requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUpload).setImageResource(R.drawable.ic_trash_red)
                updateSaveEnabled()
                return
            }
            104 -> {
                documentImages[3] = b64Str
                requireView().findViewById<TextInputEditText>(ViewIds.edtAddlDocumentBack).setText(name)
                requireView().findViewById<ImageView>(ViewIds.imvAddlDocumentUploadBack).setImageResource(R.drawable.ic_trash_red)
                updateSaveEnabled()
                return
            }
            else -> {
                return
            }
        }
    }

    /**
     * Opens a chooser for any image type. The request code comes back in onActivityResult and
     * tells handleImagePicked which slot to fill.
     */
    private fun pickImage(requestCode: Int) {
        val intent = Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT)
        startActivityForResult(Intent.createChooser(intent, "Select a file"), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed pick is ignored, so the slot and field keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            handleImagePicked(data, requestCode)
        }
    }

    /**
     * Sets up six relationship choices at positions 0 to 5; the last one, "other", needs a
     * free-text relationship.
     */
    private  fun setupRelationshipSpinner() {
        val items = arrayListOf(
            getString(R.string.relationship_spouse), getString(R.string.relationship_son),
            getString(R.string.relationship_brother), getString(R.string.relationship_relative),
            getString(R.string.relationship_friends), getString(R.string.relationship_other)
        )

        val adapter = SpinnerAdapter(requireContext(),true)
        adapter.addAll(items)

        requireView().findViewById<Spinner>(ViewIds.spn_relationship).adapter = adapter

        requireView().findViewById<Spinner>(ViewIds.spn_relationship).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    // Selection changes whether the free-text field is required, so the save check
                    // runs before that field is shown or hidden.
                    updateSaveEnabled()
                    // Position 5 is "other", which needs a free-text relationship
                    if (position == 5) {
                        requireView().findViewById<TextInputLayout>(ViewIds.tl_other_relationship).show()
                    } else {
                        requireView().findViewById<TextInputLayout>(ViewIds.tl_other_relationship).hide()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Shows the beneficiary controls only when a config is loaded, showRelationship is true and
     * the argument is true (the "no" answer). Any other case hides all of them, including the
     * free-text field.
     */
    private fun setRelationshipVisible(boolean: Boolean) {
        val barcode = (presenter as BankInfoViewModel?)!!.bankInfoLiveData.value?.response
        if (barcode != null && barcode.showRelationship == true && boolean) {
            requireView().findViewById<Spinner>(ViewIds.spn_relationship).show()
            requireView().findViewById<View>(ViewIds.v_spn_relationship).show()
            requireView().findViewById<TextInputLayout>(ViewIds.tl_id_ic).show()
            requireView().findViewById<TextView>(ViewIds.tv_relationship).show()
            // The free-text field reappears only when "other" is still selected, so switching back
            // to "no" keeps it in line with the spinner.
            if (requireView().findViewById<Spinner>(ViewIds.spn_relationship).selectedItemPosition == 5){
                requireView().findViewById<TextInputLayout>(ViewIds.tl_other_relationship).show()
            }
        } else {
            requireView().findViewById<Spinner>(ViewIds.spn_relationship).hide()
            requireView().findViewById<View>(ViewIds.v_spn_relationship).hide()
            requireView().findViewById<TextInputLayout>(ViewIds.tl_id_ic).hide()
            requireView().findViewById<TextInputLayout>(ViewIds.tl_other_relationship).hide()
            requireView().findViewById<TextView>(ViewIds.tv_relationship).hide()
        }
    }

}
