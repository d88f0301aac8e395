/*
 * When a destination is given, clears the route state and then changes the booking destination,
 * emitting through this scope; a null destination does nothing.
 */
package unnamed

import androidx.lifecycle.LiveDataScope

internal suspend fun LiveDataScope<Address?>.confirmDestinationChange(
    viewModel: BooksViewModel,
    destination: Address?,
    bookId: String?
) {
    if (destination != null) {
        viewModel.clearRouteState()
        viewModel.changeDestination(this, destination, bookId)
    }
}
