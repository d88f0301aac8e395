/*
 * Puts bookId into a map and fetches the booking from the repository through networkBoundResource.
 * It then emits the result, which the collector type allows to be null.
 */
package unnamed

import java.util.HashMap
import kotlinx.coroutines.flow.FlowCollector

class CheckStatusFlow(
    private val bookId:String,
    private val viewModel: MainViewModel
) {
    suspend operator fun invoke(flowCollector: FlowCollector<BookInfoResponse?>) {
        val model = HashMap<String, Any>()
        model.put("bookId", bookId)
        val bookInfoResponse = networkBoundResource {
            viewModel.repository.getBook(model) }
        flowCollector.emit(bookInfoResponse)
    }
}
