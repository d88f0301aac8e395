/*
 * Shows one document and lets the driver upload it. The DocumentModel comes from the host
 * activity's "Document" extra and fills the status, number and expiry fields. Picking a file reads
 * the chosen image into the Base64 text held in file. The upload button hands the document, the
 * trimmed field texts and that text to DocumentDetailViewModel.upload. When the upload is taken,
 * the screen finishes with RESULT_OK, which DocumentsFragment waits for to reload its list.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/** One document: its name and state; the driver enters its number and expiry, picks its file and uploads it. */
class DocumentDetailFragment @Inject constructor() : BaseAppFragment<DocumentDetailViewModel>() {

    override val layoutId: Int = R.layout.document_detail_frag

    /**
     * Base64 text of the last picked image; while it is still null, upload sends no "file" key at
     * all.
     */
    private var file: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        // A missing extra, or one of another type, gives an empty DocumentModel, so every field
        // starts blank.
        val document = activity?.intent?.getSerializableExtra("Document") as? DocumentModel ?: DocumentModel()
        setActivityTitle(document.name ?: getString(R.string.documents_title))
        view.findViewById<TextView>(R.id.tvDetailStatus)!!.text = document.status
        val number = view.findViewById<EditText>(R.id.edtDocumentNumber)!!
        val expiry = view.findViewById<EditText>(R.id.edtExpiredDate)!!
        number.setText(document.number)
        expiry.setText(document.expiredDate)
        view.findViewById<View>(R.id.btnChooseFile)!!.setOnUserClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_FILE)
        }
        view.findViewById<View>(R.id.btnUpload)!!.setOnUserClickListener {
            // The fields are read when the button is clicked, so edits made after the screen
            // opened are the ones sent.
            presenter?.upload(document, number.text.toString().trim(), expiry.text.toString().trim(), file)
        }
        // Finishing with RESULT_OK is the signal that DocumentsFragment's onActivityResult checks
        // before it reloads.
        presenter!!.getUploaded().observe(viewLifecycleOwner) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != REQUEST_FILE || resultCode != Activity.RESULT_OK || uri == null) return
        // Reads the whole file into memory and closes the stream. With no stream, the earlier pick
        // is kept.
        val bytes = requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return
        // NO_WRAP keeps the text on one line with no line breaks, so it goes into the JSON body as
        // a single string.
        file = Base64.encodeToString(bytes, Base64.NO_WRAP)
        view?.findViewById<TextView>(R.id.tvFileName)?.text = uri.lastPathSegment
    }

    /** A touch outside the fields closes the keyboard. */
    fun onTouchEvent(event: MotionEvent?) {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    companion object {
        const val REQUEST_FILE = 2202
    }
}
