/*
 * Requests menu details for the selected items in the given currency and emits the result, showing
 * an error first when it is null, which is still emitted.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

suspend fun LiveDataScope<MenuDetailResponse?>.menuDetailFlow(
    currencyISO: String, menuData: DeliveryInfo.MenuSelection,
    vm: BooksViewModel
) {
    val queries = hashMapOf<String, Any>()
    queries["currency"] = currencyISO
    queries["items"] = menuData.selectedItems
    val resource = networkBoundResource {
        menuDetailRequest(vm, queries)
    }
    if (resource == null) {
        vm.showError()
    }
    emit(resource)
}
