/*
 * Fetches the wallet balance from the repository with the given map of query values.
 */
package unnamed

import java.util.HashMap

class GetWalletBalanceRequest(
    private val viewModel: MainViewModel,
    private val queries: HashMap<String, Any>
) {
    suspend operator fun invoke(): WalletBalanceResponse {
        return viewModel.repository.getWalletBalance(queries)
    }
}
