/*
 * Shows the driver's emergency contacts in a list fed by the view model's LiveData, and opens the
 * add screen to edit a contact or add a new one. Both routes start that screen under the same
 * request code. An OK result makes the view model reload, and the observer then refills the shared
 * list and picks the empty-state text.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.emergency.add.EmergencyAddActivity
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/** The driver's emergency contacts: a tap edits one, "Add contact" adds one; the list reloads after. */
class EmergencyFragment @Inject constructor() : BaseAppFragment<EmergencyViewModel>() {

    override val layoutId: Int = R.layout.emergency_frag

    /**
     * The adapter holds this same list, so the list is changed in place and the adapter is told
     * afterwards.
     */
    private val contacts = ArrayList<EmergencyContact>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.emergency_contacts)
        val list = view.findViewById<RecyclerView>(R.id.rvContacts)!!
        val empty = view.findViewById<TextView>(R.id.tvNoContact)!!
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = EmergencyContactAdapter(contacts) { contact ->
            startActivityForResult(EmergencyAddActivity.createIntent(requireContext(), contact), REQUEST_CONTACT)
        }
        view.findViewById<View>(R.id.tvAddContact)!!.setOnUserClickListener {
            startActivityForResult(Intent(requireContext(), EmergencyAddActivity::class.java), REQUEST_CONTACT)
        }
        presenter!!.getContacts().observe(viewLifecycleOwner) {
            contacts.clear()
            if (it != null) contacts.addAll(it)
            list.adapter?.notifyDataSetChanged()
            // A null value means the load failed, so the text asks the driver to retry. An empty
            // list shows the no-contact text instead, and the text stays hidden while any contact
            // is listed.
            empty.setText(if (it == null) R.string.no_connection_try_again else R.string.emergency_no_contact)
            if (contacts.isEmpty()) empty.show() else empty.hide()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, leaves the list as it is.
        if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) presenter?.loadContacts()
    }

    companion object {
        const val REQUEST_CONTACT = 2101
    }
}
