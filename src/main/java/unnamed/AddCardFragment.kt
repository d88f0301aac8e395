package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.CardParams
import com.stripe.android.model.Token
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * Adds a card on the top-up's card gateway (the "AddCardIntent" extra): the card goes to Stripe for
 * a token, the token to the server, and the saved card back to the top-up as "cardAdded".
 */
class AddCardFragment @Inject constructor() : BaseAppFragment<AddCardViewModel>() {

    override val layoutId = R.layout.add_card_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cardInfo = activity?.intent?.getSerializableExtra("AddCardIntent") as? CardInfo
        presenter!!.cardResult.observe(viewLifecycleOwner) { onCardSaved(it) }
        view.findViewById<View>(R.id.btnAddCard)!!.setOnUserClickListener { addCard(view, cardInfo) }
    }

    private fun addCard(view: View, cardInfo: CardInfo?) {
        val key = cardInfo?.gateway?.getKey(false)
        if (key.isNullOrEmpty()) {
            requireActivity().showAlertRes(R.string.error_415, true)
            return
        }
        // The expiry is written MM/YY; a part that is not a number is sent as 0 and refused by Stripe.
        val expiry = view.findViewById<EditText>(R.id.edtCardExpiry)!!.text.toString().split("/")
        val card = CardParams(
            view.findViewById<EditText>(R.id.edtCardNumber)!!.text.toString().filter { it.isDigit() },
            expiry.getOrNull(0)?.trim()?.toIntOrNull() ?: 0,
            expiry.getOrNull(1)?.trim()?.toIntOrNull() ?: 0,
            view.findViewById<EditText>(R.id.edtCardCvc)!!.text.toString()
        )
        Stripe(requireContext(), key).createCardToken(card, object : ApiResultCallback<Token> {
            override fun onSuccess(result: Token) {
                presenter?.saveCard(result.id, cardInfo)
            }

            override fun onError(e: Exception) {
                activity?.showAlert(e.message ?: getString(R.string.error_connection), true)
            }
        })
    }

    private fun onCardSaved(reply: CreditTokenResponse?) {
        val card = reply?.response
        if (reply?.returnCode == 200 && card != null) {
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("cardAdded", card))
            requireActivity().finish()
        } else {
            activity?.showAlert(reply?.message ?: getString(ReturnCodeMapper.getMessage(reply?.returnCode ?: 0)), true)
        }
    }
}
