package unnamed

import org.json.JSONObject

/**
 * Fetches a receipt through the repository with the given JSON arguments.
 */
internal suspend fun BooksViewModel.receiptRequest(arguments: JSONObject) = repository.getReceipt(arguments)
