/*
 * Backs the referral screen by running remote referral calls in viewModelScope and publishing each
 * result on its own BookingLiveData; the remaining getters read straight from the repository. Each
 * action calls showLoading first and, on success, hideLoading. The stored ReferralInfo commitment
 * is written through saveReferralKey and read through getCommitment, so updateReferralKey re-saves
 * whatever code is currently stored.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReferralViewModel @Inject constructor(

) : BaseViewModel() {

    private val referralKeyData = BookingLiveData<ReferralInfo>()
    private val shareContentData = BookingLiveData<ReferralResponse>()
    private val editReferralData = BookingLiveData<ReferralCodeResponse>()
    private val referralCodeData = BookingLiveData<ReferralCodeResponse>()

    fun editReferralCode(code: String) {
        showLoading()
        // The new code is sent as the request's "code" field.
        val opt = HashMap<String, Any>()
        opt["code"] = code
        request(viewModelScope, {
            repository.remoteSource.editReferralCode(opt)
        }, {
            hideLoading()
            // The code the server returned, not the one typed, becomes the stored referral key.
            saveReferralKey(it.code)
            editReferralData.value = it
        }, onError = { error ->
            hideLoading()
            if (error is ApiException) {
                // An API failure is published on referralCodeData carrying the error code, while
                // editReferralData receives only successes; any other failure calls the generic
                // showError.
                referralCodeData.value = ReferralCodeResponse(error.code)
            } else {
                showError()
            }
        })
    }

    fun getContentShare(code: String) {
        showLoading()
        val routePlan = repository.getRoutePlan()
        // promo code
        val promoCode = routePlan?.firstPackage?.passenger?.promoCode ?: return hideLoading()
        request(viewModelScope, {
            repository.getContentShareReferral(
                repository.getDisplayName(), promoCode, code, repository.getAccountId()
            )
        }, {
            hideLoading()
            shareContentData.value = it
        }, onError = {
            showError()
        })
    }

    fun updateReferralKey() {
        showLoading()
        request(viewModelScope, {
            repository.updateKeyReferralEdited(
                HashMap(), repository.getAccountId()
            )
        }, {
            hideLoading()
            //save
            val vn = getCommitment()
            saveReferralKey(vn?.code)
            referralKeyData.value = it
        }, onError = {
            showError()
        })
    }

    fun getShareContentData(): BookingLiveData<ReferralResponse> {
        return shareContentData
    }

    fun getEditReferralData(): BookingLiveData<ReferralCodeResponse> {
        return editReferralData
    }

    fun getReferralCodeData(): BookingLiveData<ReferralCodeResponse> {
        return referralCodeData
    }

    fun getCodeList(): Array<String?>? {
        return repository.getTags()
    }

    fun getReferralText(): String {
        return repository.getNotes()
    }

    fun getBookingInfo(): RoutePlan? {
        return repository.getRoutePlan()
    }

    fun getReferralName(): String? {
        return repository.getCountry()
    }

    fun getCommitment(): ReferralInfo? {
        return repository.getCommitment()
    }

    fun getSessionToken(): String? {
        return repository.getAccountId()
    }

    fun getReferralKeyData(): BookingLiveData<ReferralInfo> {
        return referralKeyData
    }

    fun getWalletInfo(): ContactInfo? {
        return repository.getDriverInfo()
    }

    fun saveReferralKey(key: String?) {
        // The key, which may be null, is always stored with the flag set to true, replacing the
        // previous commitment.
        repository.updateCommitment(ReferralInfo(key, true))
    }

}
