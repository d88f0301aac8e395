/*
 * Shows one inbox message that the hosting activity hands over, and deletes it from the menu.
 * onViewCreated passes the activity's message to the view model, then fills the title, date and
 * text from its live value. Delete asks the view model to remove the message on the server. When
 * the deleted value arrives, a DeleteEvent is posted and the activity closes.
 */
package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/** One inbox message: its title, date and text; the delete action removes it from the inbox. */
class NotificationDetailFragment @Inject constructor() : BaseAppFragment<NotificationDetailViewModel>() {

    override val layoutId: Int = R.layout.notification_detail_frag

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionDelete) {
            // With no presenter nothing is sent, but the tap still counts as handled.
            presenter?.deleteNotification()
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.notification_title)
        // A host of another type passes null, which setNotification ignores, so the view model
        // keeps any message it already had.
        presenter!!.setNotification((activity as? NotificationDetailActivity)?.notification)
        presenter!!.getNotification().observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.tvDetailTitle)!!.text = it?.title
            view.findViewById<TextView>(R.id.tvDetailDate)!!.text = it?.createdDate
            view.findViewById<TextView>(R.id.tvDetailContent)!!.text = it?.content
        }
        // Any value emitted here posts the event and closes the screen.
        presenter!!.getDeleted().observe(viewLifecycleOwner) {
            bus.post(DeleteEvent())
            activity?.finish()
        }
    }
}
