/*
 * Fetches the driver balance from the repository with the given JSON model and error-display flag.
 */
package unnamed

import org.json.JSONObject

class CheckBalanceRequest (
    private val viewModel: MainViewModel,
    private val model: JSONObject,
    private val showError: Boolean
) {
     suspend operator fun invoke(): DriverBalance{
         return viewModel.repository.checkBalance(model, showError)
     }
}
