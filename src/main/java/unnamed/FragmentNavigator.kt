/*
 * Runs child fragment transactions and the Stripe call that turns the driver's bank form into an
 * account token. The token request carries an individual map of names, contact details, address
 * and birth date, and its result comes back only through the two callbacks.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.AccountParams
import com.stripe.android.model.Token
import java.util.Calendar
import java.util.Date

/** Puts child fragments into a container of a screen. */
object FragmentNavigator {
    fun addFragment(manager: FragmentManager, fragment: Fragment, containerId: Int) {
        // Committing while allowing state loss lets the change go through after the host's state
        // was saved, but such a change can be lost when the screen is restored.
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
    }

    fun replaceFragment(manager: FragmentManager, fragment: Fragment, containerId: Int) {
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    /**
     * Asks Stripe for an account token of the driver as an individual (the bank form's legal
     * token): [onToken] gets it, [onError] the reason when none is issued.
     */
    fun createBankAccount(
        phone: String, email: String, firstName: String?, lastName: String?, middleName: String?,
        documentNumber: String?, stripe: Stripe, zipCode: String, address: String, city: String, state: String,
        country: String?, accountFirstName: String, accountLastName: String, dateOfBirth: Date,
        onToken: (Token) -> Unit, onError: (String) -> Unit
    ) {
        // Calendar months count from 0, so the month gets 1 added: a birth date in March reads 2
        // and is sent as 3.
        val birth = Calendar.getInstance().apply { time = dateOfBirth }
        // Names from the identity document win; the account holder's names fill in only where
        // those are null.
        val individual = hashMapOf<String, Any?>(
            "first_name" to (firstName ?: accountFirstName), "last_name" to (lastName ?: accountLastName),
            "middle_name" to middleName, "id_number" to documentNumber, "phone" to phone, "email" to email,
            "address" to mapOf("line1" to address, "city" to city, "state" to state, "postal_code" to zipCode, "country" to country),
            "dob" to mapOf("day" to birth[Calendar.DAY_OF_MONTH], "month" to birth[Calendar.MONTH] + 1, "year" to birth[Calendar.YEAR])
        )
        val params = AccountParams.createAccountParams(true, AccountParams.BusinessType.Individual, mapOf("individual" to individual))
        stripe.createAccountToken(params, object : ApiResultCallback<Token> {
            override fun onSuccess(result: Token) = onToken(result)
            override fun onError(e: Exception) = onError(e.message ?: e.toString())
        })
    }
}
