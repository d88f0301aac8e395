package unnamed

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Address?>.confirmDestinationChange(
    viewModel: BooksViewModel,
    destination: Address?,
    bookId: String
) {
    // A null destination emits nothing and leaves the route state unchanged.
    if (destination != null) {
        // The route state is cleared before the new destination is confirmed.
        viewModel.clearRouteState()
        viewModel.confirmDestination(this, destination, bookId)
    }
}
