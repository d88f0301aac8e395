package unnamed

class ViewStateResponseHandler(
    private val from: Int, private val vm: BooksViewModel,
    private val bookId: String
) : (SearchResult) -> Unit {

    override fun invoke(response: SearchResult) {
        if (response is RouteInfo) {
            // from 0 selects the primary route; any other value goes to the second route.
            if (from == 0)
                vm.routeLiveData.value = Pair(bookId, response)
            else
                vm.secondRouteLiveData.value = Pair(bookId, response)
        } else if (response is RouteError && response.code == 1) {
            BooksViewModel.clearRoute(vm, null)
            vm.onRouteError()
        }
    }
}
