/*
 * Loads the referral history one page at a time. load asks the view model for PAGE_SIZE users,
 * starting at the number already held. The observer appends each page that arrives, and the scroll
 * listener asks for more at the end of the list. waiting keeps one request out at a time and makes
 * the observer accept a page only while one is awaited. total, taken from the last page, stops
 * loading once every user is held.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

/** The users the driver referred, a page at a time: name, phone and the day they signed up. */
class ReferralHistoryFragment @Inject constructor() : BaseAppFragment<ReferralHistoryViewModel>() {

    /**
     * This is the adapter's own backing list, so adding here and then calling notifyDataSetChanged
     * shows the new rows.
     */
    private val users = ArrayList<ReferralHistoryResponse.ReferredUser>()
    private var total = 0
    private var waiting = false

    override val layoutId: Int
        get() = R.layout.referral_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.lvReferralHistory)!!
        val adapter = object : ArrayAdapter<ReferralHistoryResponse.ReferredUser>(
            requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, users
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                val user = users[position]
                row.findViewById<TextView>(android.R.id.text1)!!.text = user.fullName
                row.findViewById<TextView>(android.R.id.text2)!!.text =
                    listOfNotNull(user.phone, user.createdDate?.let { DateUtils.toDisplayDate(it) }).joinToString("  ")
                return row
            }
        }
        list.adapter = adapter
        list.emptyView = view.findViewById(R.id.tvReferralHistoryEmpty)
        // Each new view starts empty, so the first load asks from offset 0.
        users.clear()
        // The observer receives the page already held as soon as it subscribes; remembering it
        // here lets that page be skipped instead of being appended as if it were new.
        val stale = presenter!!.referralHistory.value
        presenter!!.referralHistory.observe(viewLifecycleOwner) { page ->
            if (page == null || page === stale || !waiting) return@observe
            waiting = false
            total = page.total
            users.addAll(page.list.orEmpty())
            adapter.notifyDataSetChanged()
        }
        // The next page is asked for once the last row shows and the server holds more users.
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, first: Int, visible: Int, count: Int) {
                // For example, with 20 of 45 users held and the last row visible, this asks for
                // offset 20; at 45 of 45 it stops. Later pages pass silent as true, and the first
                // load passes false.
                if (count > 0 && first + visible >= count && users.size < total) load(true)
            }
        })
        load(false)
    }

    private fun load(silent: Boolean) {
        // onScroll fires again and again, and this check keeps a second request from starting
        // until the observer clears waiting.
        if (waiting) return
        waiting = true
        presenter!!.getReferHistory(users.size, PAGE_SIZE, silent)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
