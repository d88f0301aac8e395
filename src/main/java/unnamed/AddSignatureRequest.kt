/*
 * Sends the given JSON signature request to the repository's remote source.
 */
package unnamed

import org.json.JSONObject

class AddSignatureRequest(private val viewModel: BooksViewModel, private val queries: JSONObject) {
    suspend operator fun invoke() = viewModel.repository.remoteSource.addSignature(queries)
}
