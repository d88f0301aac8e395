/*
 * Forwards route info to routeEvents when from is 0 and to routeEvents2 otherwise; a RouteError
 * with code 1 clears the route state before reporting the error, and other results are ignored.
 */
package unnamed

class ViewStateResponseHandler(
    private val from: Int, private val vm: BooksViewModel,
    private val bookId: String
) : (SearchResult) -> Unit {

    override fun invoke(response: SearchResult) {
        if (response is RouteInfo) {
            if (from == 0)
                vm.routeEvents.value = Pair(bookId, response)
            else
                vm.routeEvents2.value = Pair(bookId, response)
        } else if (response is RouteError && response.code == 1) {
            vm.clearRouteState()
            vm.onRouteError()
        }
    }
}
