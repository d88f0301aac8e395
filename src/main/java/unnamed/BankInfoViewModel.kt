package unnamed

import android.content.Context
import javax.inject.Inject

/**
 * The driver's bank account: the form the fleet asks for (get_required_fields), the account on
 * file (check_stripe_ACHToken), saving it (with its ID photos first, gateway_file_id) and removing
 * it.
 */
class BankInfoViewModel @Inject constructor() : BaseViewModel() {

    val bankStatusLiveData = BookingLiveData<BankingStatusResponse?>()
    val bankInfoLiveData = BookingLiveData<RequiredFieldsResponse?>()
    val saveResponseLiveData = BookingLiveData<BankingInfoResponse?>()
    val saveFinishedLiveData = BookingLiveData<Any?>()
    val documentsLiveData = BookingLiveData<DocumentFileIds?>()

    /** True while a save or removal is on its way. */
    var isSaving = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        launchApi(viewModelScope, { repository.checkRequiredFields(HashMap()) }, { bankInfoLiveData.value = it })
        launchApi(viewModelScope, { repository.checkBankingStatus(HashMap()) }, { bankStatusLiveData.value = it },
            { bankStatusLiveData.value = null })
    }

    fun getDriverSettings(): Config.AppSettings? = repository.localSource.getServiceConfig()

    fun getDriverProfile(): DriverProfile? = repository.localSource.getDriverProfile()

    fun getContactInfo(): ContactInfo? = repository.getDriverInfo()

    fun getCountry(): String? = repository.getCountry()

    /** The payment gateway of the fleet's cards ("Stripe", "MOLPay", ...), "" when none is stored. */
    fun getGateway(): String = repository.getCards()?.firstOrNull()?.gateway ?: ""

    fun getPaymentMethod(): String = getGateway()

    /** The Stripe key the form came with (for the account token when the form asks for one). */
    fun getPublishableKey(live: Boolean): String? = bankInfoLiveData.value?.response?.publishableKey

    /** Uploads the changed ID photos (Base64 JPEG, "-1" for a removed one); their file ids come back on [documentsLiveData]. */
    fun saveDocuments(images: Array<String?>) {
        val body = HashMap<String, Any>()
        listOf("documentFront", "documentBack", "addlDocumentFront", "addlDocumentBack").forEachIndexed { i, key ->
            images[i]?.let { body[key] = it }
        }
        isSaving = true
        launchApi(viewModelScope, { repository.uploadDocumentStripe(body) }, { isSaving = false; documentsLiveData.value = it },
            { isSaving = false; saveResponseLiveData.value = BankingInfoResponse() })
    }

    fun submitBankInfo(form: BankForm) {
        val body = hashMapOf<String, Any?>(
            "bankName" to form.bankName, "accountName" to form.accountName, "routingNumber" to form.branchCode,
            "bankNumber" to form.accountNumber, "sortCode" to form.sortCode, "checkNumber" to form.checkNumber,
            "ssn" to form.ssn, "driverIc" to form.nric, "birthDay" to form.birthDate, "address" to form.address,
            "city" to form.city, "state" to form.state, "zipCode" to form.zipCode, "phone" to form.phone,
            "email" to form.email, "isBankAccountOwner" to form.isAccountOwner, "beneficiaryIDIC" to form.beneficiaryId,
            "bankRelationship" to form.relationship, "relationshipOtherName" to form.otherRelationship,
            "legalToken" to form.legalToken, "verificationDocumentFront" to form.documentFileId,
            "verificationDocumentBack" to form.documentFileIdBack, "additionalDocumentFront" to form.addlDocumentFileId,
            "additionalDocumentBack" to form.addlDocumentFileIdBack
        )
        @Suppress("UNCHECKED_CAST") val filled = HashMap(body.filterValues { it != null } as Map<String, Any>)
        isSaving = true
        showLoading()
        launchApi(viewModelScope, { repository.updateBankingInfo(filled) }, { hideLoading(); isSaving = false; saveResponseLiveData.value = it },
            { hideLoading(); isSaving = false; saveResponseLiveData.value = BankingInfoResponse() })
    }

    fun deleteBankInfo() {
        isSaving = true
        launchApi(viewModelScope, { repository.removeBankProfile(HashMap()) }, { isSaving = false; saveFinishedLiveData.value = it },
            { isSaving = false; saveResponseLiveData.value = BankingInfoResponse() })
    }
}
