package unnamed

/**
 * Passes the file part and description straight to the repository upload.
 */
internal suspend fun BooksViewModel.uploadFileRequest(part: MultipartBody.Part, description: RequestBody) =
    repository.uploadFile(part, description)
