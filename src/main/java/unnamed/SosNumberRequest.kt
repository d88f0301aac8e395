package unnamed

import org.json.JSONObject

/**
 * Requests the SOS phone number from the remote source with the given arguments.
 */
internal suspend fun BooksViewModel.sosNumberRequest(arguments: JSONObject) = repository.remoteSource.getSosPhoneNumber(arguments)
