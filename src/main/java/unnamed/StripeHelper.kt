package unnamed

import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult

/** The card payment's confirmation by Stripe, when the server asks for it (return code 113). */
object StripeHelper {

    fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String) =
        stripe.handleNextActionForPayment(fragment, clientSecret)

    /**
     * Hands the confirmation's outcome to [onResult]: (0, null) when paid, (1, the reason) when not.
     * A result that is not the confirmation's is left alone.
     */
    fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, onResult: (Pair<Int, String?>) -> Unit) {
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) =
                onResult(if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) 0 to null else 1 to result.failureMessage)

            override fun onError(e: Exception) = onResult(1 to e.message)
        })
    }
}
