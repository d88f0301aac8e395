package unnamed

import javax.inject.Inject
import org.json.JSONObject

/** Saves a card's Stripe token on the server ("createCreditToken"), on the card gateway it was added for. */
class AddCardViewModel @Inject constructor() : BaseViewModel() {

    val cardResult = BookingLiveData<CreditTokenResponse?>()

    fun saveCard(token: String, cardInfo: CardInfo?) {
        val body = JSONObject()
            .put("token", token)
            .put("gateway", cardInfo?.gateway?.gateway?.gateway ?: "Stripe")
            .put("zoneId", cardInfo?.gateway?.zoneId ?: "")
        launchApi(viewModelScope, { repository.createCreditToken(body) },
            { cardResult.value = it }, { cardResult.value = CreditTokenResponse() })
    }
}
