/*
 * Shows and sends the chat of one booking through MessagesViewModel. Three live streams feed the
 * list. The stored and server-logged chat replaces the adapter's contents. Pushed lines are
 * appended only when they belong to this booking. A status change of a sent line updates the row
 * with the same id. A sent line is cleared from the input and appended at once, before the server
 * answers.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ListView
import global.taas.wez.driver.R
import javax.inject.Inject

/** The chat of the booking MessagesActivity was opened for (the "bookId" extra). */
class MessagesFragment @Inject constructor() : BaseAppFragment<MessagesViewModel>() {

    override val layoutId: Int
        get() = R.layout.messages_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bookId = requireActivity().intent.getStringExtra("bookId") ?: ""
        val list = view.findViewById<ListView>(R.id.lvMessages)!!
        val input = view.findViewById<EditText>(R.id.edtMessage)!!
        // The adapter's callback opens a line's message text as a URI with ACTION_VIEW.
        val adapter = MessagesAdapter(requireContext(), this, presenter!!, false) { line ->
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(line.message)))
        }
        list.adapter = adapter
        list.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            // When the list leaves the window, the adapter releases its media for it.
            override fun onViewDetachedFromWindow(v: View) = adapter.releaseMedia(v)
        })
        list.emptyView = view.findViewById(R.id.tvNoMessages)
        // After appending, it scrolls to the last row so the newest line is in view.
        val show = { lines: List<ChatMessage> ->
            adapter.addAll(lines)
            list.setSelection(adapter.count - 1)
        }
        presenter!!.messages.observe(viewLifecycleOwner) { lines ->
            adapter.clear()
            show(lines)
        }
        // The view model pushes lines of any booking, so lines of other bookings are skipped here.
        presenter!!.received.observe(viewLifecycleOwner) { line ->
            if (line.bookId == bookId) show(listOf(line))
        }
        // Copies the new status (1 taken, 0 failed) onto the row with the same id; a line not in
        // the list leaves only the redraw.
        presenter!!.sent.observe(viewLifecycleOwner) { line ->
            (0 until adapter.count).mapNotNull { adapter.getItem(it) }.find { it.id == line.id }?.status = line.status
            adapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.btnSendMessage).setOnUserClickListener {
            // send gives null for blank text, and then the input keeps what was typed.
            presenter!!.send(bookId, input.text.toString())?.let { line ->
                input.setText("")
                show(listOf(line))
            }
        }
        presenter!!.load(bookId)
    }

    /** The retry icon of a line that failed: sends it again. */
    fun resendMessage(message: ChatMessage) = presenter!!.deliver(message)
}
