package unnamed

import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Uploads a delivery image part with its description through the remote source.
 */
internal suspend fun BooksViewModel.uploadFileRequest(part: MultipartBody.Part, description: RequestBody) =
    repository.remoteSource.uploadDeliveryImage(part, description)
