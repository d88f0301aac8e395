/*
 * Uploads the file as a PNG multipart part tagged with the book id, showing progress while the
 * call runs, then emits the recipient's order paired with the uploaded URLs.
 */
package unnamed

import java.io.File
import androidx.lifecycle.LiveDataScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun LiveDataScope<Pair<Int?, List<String>>>.uploadFileLambda(
    bookId: String,
    file: File,
    vm: BooksViewModel,
    recipient: DeliveryInfo.Recipient?,
    pendingAction: Int
) {

    val rbtag = bookId.toRequestBody("text/plain".toMediaType())
    val requestFile = file.asRequestBody("image/png".toMediaType())
    val body = MultipartBody.Part.createFormData("files", file.name, requestFile)
    vm.showProgress()
    val resource = networkBoundResource {
        vm.uploadFileRequest(body, rbtag)
    }
    vm.hideLoading()
    // A null result emits an empty list and leaves the book flags unchanged.
    if (resource == null) {
        emit(Pair(recipient?.order, arrayListOf()))
        return
    }
    // URLs that do not start with "http" get repository.notes prepended; the others pass through
    // unchanged.
    val urlList = resource.map { url ->
        if (url.startsWith("http"))
            url
        else
            vm.repository.notes + url

    }
    vm.repository.setBookFlags(
        bookId, pendingAction == 1235, urlList
    )
    emit(Pair(recipient?.order, urlList))
}
