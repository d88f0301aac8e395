/*
 * Removes null entries from the queries, then asks the remote source for a street-sharing ETA.
 */
package unnamed

class StreetSharingEtaRequest(private val viewModel: BooksViewModel, private val queries: HashMap<String, Any?>) {
    suspend operator fun invoke(): BookingResponse {
        val map = queries.removeNullEntries()
        return viewModel.repository.remoteSource.getStreetSharingEta(map)
    }
}
