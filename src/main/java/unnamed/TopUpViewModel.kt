package unnamed

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * The credit wallet's top-up: the balance and its limits, the saved cards of the fleet's card
 * gateway and its e-wallet gateways, the bonus on an amount, and the charge by card or e-wallet.
 */
class TopUpViewModel @Inject constructor() : BaseViewModel() {

    private val paymentInfo = BookingLiveData<CardListResponse?>()
    private val chargeResult = BookingLiveData<TopupDriverBalanceResponse?>()
    private val deleteResult = BookingLiveData<DeleteCreditTokenResponse?>()
    private val balance = BookingLiveData<WalletBalanceResponse?>()
    private val defaultValues = BookingLiveData<List<AmountDefine>?>()
    private val topUpResponse = BookingLiveData<ThirdPartyResponse>()
    private val bonus = BookingLiveData<Bonus?>()
    private var currency = ""

    fun paymentInfoData(): LiveData<CardListResponse?> = paymentInfo
    fun chargeResultData(): LiveData<TopupDriverBalanceResponse?> = chargeResult
    fun deleteResultData(): LiveData<DeleteCreditTokenResponse?> = deleteResult
    fun balanceData(): LiveData<WalletBalanceResponse?> = balance
    fun defaultValuesData(): LiveData<List<AmountDefine>?> = defaultValues
    fun topUpResponseData(): LiveData<ThirdPartyResponse> = topUpResponse
    fun bonusData(): LiveData<Bonus?> = bonus

    fun getImageServer(): String = repository.getImagesHost()

    fun getUserProfile(): ContactInfo? = repository.getDriverInfo()

    fun getPaymentGateways(): List<PaymentCard>? = repository.getCards()

    /** The fleet's card gateway (its payment method of type "credit"), null when it has none. */
    fun getCardGateway(): PaymentCard? = repository.getCardByNumber("credit")

    /** The fleet's e-wallet gateway that the driver app offers, null when it has none. */
    fun getWalletGateway(): PaymentCard? =
        getPaymentGateways()?.firstOrNull { "Wallet".equals(it.type, true) && it.drvApp }

    fun setCurrency(currency: String) {
        this.currency = currency
    }

    fun loadWalletBalance() {
        launchApi(viewModelScope, { repository.getWalletBalance(HashMap()) },
            { balance.value = it.takeIf { reply -> reply.returnCode == 200 } })
    }

    fun loadPaymentInfo() {
        val body = JSONObject().put("zoneId", repository.getZoneId() ?: "")
        launchApi(viewModelScope, { repository.remoteSource.getListCard(body) }, { paymentInfo.value = it })
    }

    /** The bonus on [amount] in the wallet's currency; none is asked for without an amount. */
    fun loadBonus(amount: Double?) {
        if (amount == null) return
        val body = hashMapOf<String, Any>("amount" to amount, "currencyISO" to currency)
        launchApi(viewModelScope, { repository.remoteSource.getBonusTopUp(body) }, {
            val response = if (it.isJsonObject) it.asJsonObject.get("response") else null
            bonus.value = response?.takeIf { r -> r.isJsonObject }?.let { r -> Gson().fromJson(r, Bonus::class.java) }
        })
    }

    /** Charges a saved card ([amount] holds its localToken): see [TopupDriverBalanceResponse]. */
    fun chargeAmount(amount: JSONObject) {
        showLoading()
        launchApi(viewModelScope, { repository.remoteSource.topupDriverBalance(amount) },
            { hideLoading(); chargeResult.value = it }, { hideLoading(); chargeResult.value = TopupDriverBalanceResponse() })
    }

    /** Pays through an e-wallet gateway: see [ThirdPartyResponse]. */
    fun charge(params: HashMap<String, Any?>) {
        showLoading()
        launchApi(viewModelScope, { repository.remoteSource.topUpGCash(params.removeNullEntries()) },
            { hideLoading(); topUpResponse.value = it }, { hideLoading(); topUpResponse.value = ThirdPartyResponse() })
    }

    fun deleteCards(cards: JSONArray) {
        launchApi(viewModelScope, { repository.remoteSource.deleteListCreditToken(JSONObject().put("cards", cards)) },
            { deleteResult.value = it }, { deleteResult.value = DeleteCreditTokenResponse() })
    }

    fun saveSelectedCardId(id: String) = repository.localSource.setSelectedCardId(id)

    fun clearSelectedCardId() = repository.localSource.setSelectedCardId(null)
}
