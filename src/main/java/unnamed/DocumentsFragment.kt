/*
 * Lists the driver's documents, each with its status, from the view model's getDocuments LiveData.
 * A single observer refills the backing list each time it emits. A tap opens
 * DocumentDetailActivity for a result, and a RESULT_OK coming back calls loadDocuments, whose
 * reply reaches the list through that same observer.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.documents.detail.DocumentDetailActivity
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/** The driver's documents with their state; a tap opens one, and the list reloads after an upload. */
class DocumentsFragment @Inject constructor() : BaseAppFragment<DocumentsViewModel>() {

    override val layoutId: Int = R.layout.documents_frag

    /**
     * Backing list of the adapter; each emission replaces all of its entries.
     */
    private val documents = ArrayList<DocumentModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.documents_title)
        val list = view.findViewById<RecyclerView>(R.id.rvDocuments)!!
        val empty = view.findViewById<TextView>(R.id.tvNoDocument)!!
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = Adapter()
        presenter!!.getDocuments().observe(viewLifecycleOwner) {
            documents.clear()
            // A null emission is a failed load: the list ends up empty and the empty text says to
            // check the connection. An empty list shows the no-documents text instead.
            if (it != null) documents.addAll(it)
            list.adapter?.notifyDataSetChanged()
            empty.setText(if (it == null) R.string.no_connection_try_again else R.string.documents_none)
            if (documents.isEmpty()) empty.show() else empty.hide()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an upload that was taken reloads the list; backing out of the detail screen leaves
        // the list as it is.
        if (requestCode == REQUEST_DOCUMENT && resultCode == Activity.RESULT_OK) presenter?.loadDocuments()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvDocumentName)!!
        val status: TextView = view.findViewById(R.id.tvDocumentStatus)!!
    }

    /**
     * Declared inner so it can read documents and start the detail screen from this fragment,
     * which routes the result back here.
     */
    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount(): Int = documents.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.document_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val document = documents[position]
            holder.name.text = document.name
            // Status "Pending" with no expiry shows just "Pending". With both present they are
            // joined by two spaces, and with neither the text is empty.
            holder.status.text = listOfNotNull(document.status, document.expiredDate).joinToString("  ")
            holder.itemView.setOnUserClickListener {
                startActivityForResult(DocumentDetailActivity.createIntent(requireContext(), document), REQUEST_DOCUMENT)
            }
        }
    }

    companion object {
        /**
         * Differs from DocumentDetailFragment's REQUEST_FILE (2202).
         */
        const val REQUEST_DOCUMENT = 2201
    }
}
