/*
 * Loads marketplace settings from the repository using the given map of query values.
 */
package unnamed

import java.util.HashMap

class GetSettingMarketplaceRequest(
    private val viewModel: MainViewModel,
    private val queries: HashMap<String, Any>
) {
    suspend operator fun invoke(): MarketplaceSettings {
        return viewModel.repository.getSettingMarketPlace(queries)
    }
}
