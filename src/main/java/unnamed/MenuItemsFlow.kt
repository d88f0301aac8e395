/*
 * Fetches a menu in the given currency and emits what getCashUrlHint returns for its data. A null
 * or empty menu id emits null with no request, and a null response emits nothing.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

class MenuItemsFlow(private val menuId: String?, private val viewModel: BooksViewModel, private val currencyISO: String) {
    suspend operator fun LiveDataScope<String?>.invoke() {
        if (menuId.isNullOrEmpty()) return emit(null)
        val menuItemsResponse =
            networkBoundResource {
                viewModel.repository.remoteSource.getMenu(menuId, currencyISO)
            }
        menuItemsResponse?.let { response ->
            val menuItems = viewModel.getCashUrlHint(response.data)
            emit(menuItems)
        }
    }
}
