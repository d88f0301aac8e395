/*
 * Shows notifications from the presenter's LiveData in a paged RecyclerView: pages of pageSize are
 * requested starting at offset, and a user drag followed by reaching the list end requests the
 * next page. The canLoadMore flag decides whether each delivered list replaces the held list or is
 * appended to it. A long press starts selection mode, and the delete menu action removes the
 * selected items locally and sends their ids to the presenter. Otto bus events remove the last
 * opened notification or prepend a new one, and every add or removal adjusts offset so later page
 * requests start after the items already held.
 */
package unnamed

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.squareup.otto.Subscribe
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.notification_frag.*
import javax.inject.Inject

class NotificationFragment @Inject constructor() : BaseAppFragment<NotificationViewModel>(),
    RecyclerTouchListener.ItemClickListener {
    /**
     * Same instance that setupRecyclerView installs on rvNotification, so it is null until the
     * view is set up.
     */
    private var adapter : NotificationAdapter? = null
    /**
     * Becomes true only when the user starts dragging; while true, the next delivered list is
     * appended, and it is reset after that append or after an empty page.
     */
    private var canLoadMore = false
    /**
     * Start index of the next page request: advanced by pageSize before a load, lowered on local
     * deletions and raised when a new inbox item is prepended.
     */
    private var offset = 0
    private var selectionMode = false
    private var refreshing = false
    private var selectedNotification : Notification2? = null
    /**
     * JSON of the most recently delivered batch, not of the whole accumulated list.
     */
    private var savedJson: String? = null
    private var deleteMenuItem: MenuItem? = null
    /**
     * Keeps the count of the last deletion after deleteSelected returns, because
     * postSelectionChanged subtracts it.
     */
    private var selectedCount = 0    //selected item count of individual deletion
    private val pageSize = 20
    private val notifications =
        ArrayList<Notification2>()
    private val selectedNotifications =
        ArrayList<Notification2>()
    override val layoutId: Int = R.layout.notification_frag

    /**
     * The delete action stays hidden until at least one notification is selected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        deleteMenuItem?.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns false for other items so they are left to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionDelete) {
            deleteSelected()
            return true
        }
        return false
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        applyHeader(header)
        setupRecyclerView()
        // Pull-to-refresh clears paging and selection state and reloads from index 0; with
        // canLoadMore false, the result replaces the held list.
        swipeRefresh.setOnRefreshListener {
            pbNotification.hide()
            pbNotificationLM.hide()
            refreshing = false
            offset = 0
            canLoadMore = false
            selectionMode = false
            deleteMenuItem!!.isVisible = false
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
            presenter?.getListNotification(0, pageSize)
        }
        // observe livedata
        presenter!!.getNotifications().observe(viewLifecycleOwner) { notifications: List<Notification2>? ->
            if (notifications == null) {
                pbNotification.hide()
                tvNoNotification.apply {
                    text = getString(R.string.no_connection_try_again)
                    show()
                }
            } else {
                showNotifications(notifications)
            }
        }

        // restore instance state
        if (savedInstanceState != null) {
            // The restored list is a fresh replacement, so appending is turned off; a null or
            // empty saved string skips restoring the items.
            canLoadMore = false
            savedJson = savedInstanceState.getString("data")
            offset = savedInstanceState.getInt("start")
            if (savedJson.isNullOrEmpty()) return
            // The TypeToken subclass keeps the generic List<Notification2> type, which a plain
            // class literal would lose to erasure.
            val list = Gson().fromJson<List<Notification2>>(
                savedJson,
                NotificationListTypeToken().type
            )
            notifications.clear()
            notifications.addAll(list)
            // Relies on setupRecyclerView having already installed a NotificationAdapter earlier
            // in this method.
            val adapter = rvNotification.adapter as NotificationAdapter
            adapter.setItems(notifications)
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * Removes each selected item from the adapter and the list, collects its id and counts it;
     * offset is then lowered by that count so the next page does not skip server items (offset 40,
     * 3 deleted gives 37).
     */
    private fun deleteSelected() {
        selectionMode = false
        selectedCount = 0
        val deletedIds = ArrayList<String>()
        for (u in selectedNotifications) {
            adapter?.removeItem(u)
            notifications.remove(u)
            deletedIds.add(u._id!!)
            selectedCount++
        }
        offset -= selectedCount
        adapter?.notifyDataSetChanged()
        selectedNotifications.clear()
        presenter?.deleteNotification(deletedIds)
        // Passes the presenter's count, which postSelectionChanged reduces by the number just
        // deleted.
        postSelectionChanged(presenter!!.getNotificationCount())
        deleteMenuItem?.isVisible = false
    }

    private fun showNotifications(notifications: List<Notification2>?) {
        pbNotification.hide()
        pbNotificationLM.hide()
        savedJson = Gson().toJson(notifications)
        swipeRefresh.isRefreshing = false
        if(notifications == null) return
        if (notifications.isNotEmpty()) {
            val count = notifications.size
            val currentPage = count / pageSize
            // A normal load replaces the list and drops the selection, while a load started by
            // scrolling appends the new page.
            if (!canLoadMore) {
                selectedNotifications.clear()
                this.notifications.clear()
                this.notifications.addAll(notifications)
            } else {
                this.notifications.addAll(notifications)
                canLoadMore = false
            }
            val adapter = rvNotification.adapter as NotificationAdapter
            adapter.setItems(this.notifications)
            // Reapplies the current selection; after a replace it is empty, so no rows stay
            // highlighted.
            adapter.setSelectedItems(selectedNotifications)
            adapter.notifyDataSetChanged()

            // hide no notification text view
            tvNoNotification.hide()
        }else {
            // An empty page during a scroll load means there is no more data, so existing items
            // stay and loading stops.
            if (canLoadMore && notifications.isEmpty()) {
                // stop load next page if no more data
                canLoadMore = false
                tvNoNotification.hide()
            }else if (!canLoadMore && notifications.isEmpty()){
                selectedNotifications.clear()
                this.notifications.clear()
                adapter?.setItems(this.notifications)
                adapter?.notifyDataSetChanged()
                tvNoNotification.show()
            }
        }
    }

    /**
     * The caller has already advanced offset to the start of the wanted page.
     */
    private fun loadNextPage(){
        tvNoNotification.hide()
        pbNotificationLM.show()
        presenter?.getListNotification(offset, pageSize)
    }


    private fun setupRecyclerView() {
        val llm =
            LinearLayoutManager(context)
        // notification adapter
        adapter = NotificationAdapter(presenter!!.hasNextPage())
        rvNotification.apply {
            setAdapter(this@NotificationFragment.adapter)
            layoutManager = llm
            // Routes taps and long presses on rows to onItemClick and onItemLongClick.
            addOnItemTouchListener(RecyclerTouchListener(context, this@NotificationFragment, this))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only a user drag arms loading, so layout passes or scrolling in code cannot
                    // trigger a page request.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        canLoadMore = true
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = llm.childCount
                    val totalItemCount = llm.itemCount
                    val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()
                    // The last row is visible when the first visible position plus the visible
                    // count equals the total (14 + 6 = 20 items).
                    if (canLoadMore && totalItemCount == visibleItemCount + firstVisibleItemPosition) {
                        // Loads only if the adapter holds exactly offset + pageSize items, meaning
                        // the last page was full: with offset 0 and 20 items, offset becomes 20
                        // and items 20–39 are requested, but 33 items against an expected 40 means
                        // no request.
                        if (this@NotificationFragment.adapter?.itemCount == offset + pageSize) {
                            offset += pageSize
                            loadNextPage()
                        }
                    }
                }
            })
        }
    }

    /**
     * Selection uses element equality through contains and remove; deselecting the last item hides
     * the delete action and ends selection mode.
     */
    private fun toggleSelection(position: Int) {
        val book = notifications[position]
        if (selectedNotifications.contains(book)) {
            selectedNotifications.remove(book)
        } else {
            selectedNotifications.add(book)
        }
        val adapter = rvNotification.adapter as? NotificationAdapter
        adapter?.setSelectedItems(selectedNotifications)
        deleteMenuItem?.isVisible = selectedNotifications.size > 0
        selectionMode = selectedNotifications.size > 0
    }

    /**
     * A long press outside selection mode starts a fresh selection before the item is toggled.
     */
    override fun onItemLongClick(view: View, position: Int) {
        if (position != RecyclerView.NO_POSITION) {
            deleteMenuItem?.isVisible = true
            if (!selectionMode) {
                selectedNotifications.clear()
                selectionMode = true
            }
            toggleSelection(position)
        }
    }

    /**
     * In selection mode taps toggle items; otherwise the item opens in detail, is marked read
     * locally, its row is redrawn and its id is passed to openBook.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        if (selectionMode) {
            toggleSelection(position)
        } else {
            selectedNotification = notifications[position]
            openDetail(selectedNotification!!)
            notifications[position].read = true
            val adapter = rvNotification.adapter
            adapter?.notifyItemChanged(position)
            openBook(selectedNotification!!.id)
        }
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private fun openDetail(notification: Notification2) {
        val activity = activity ?: return
        activity.startActivity(
            NotificationDetailActivity.createIntent(
                requireContext(),
                notification
            )
        )
    }

    /**
     * Removes the last opened notification; offset drops only if the item was actually in the
     * list, so a repeated event does not shift it twice.
     */
    @Subscribe
    fun onDeleteEvent(deleteEvent: DeleteEvent) {
        if(selectedNotification != null){
            if (notifications.remove(selectedNotification!!)) offset--
            adapter?.removeItem(selectedNotification!!)
            adapter?.notifyDataSetChanged()
        }
        if (notifications.size == 0){
            tvNoNotification.show()
        }
    }

    /**
     * indexOf compares by equality, so a notification already held is not added twice; offset
     * grows with each prepend so the next page still starts after the held items.
     */
    @Subscribe
    fun onNewInbox(newInbox: NewInboxEvent){
        val newNotification = newInbox.notification
        // check unique
        if(notifications.indexOf(newNotification) == -1){
            // --> add it to the list
            notifications.add(0, newNotification)
            offset++
        }
        // update adapter
        adapter?.setItems(notifications)
        tvNoNotification.hide()
    }
    /**
     * Posts the remaining count as newSize minus the last deletion (a count of 10 with 3 deleted
     * posts 7), so it must run after deleteSelected has set selectedCount.
     */
    fun postSelectionChanged(newSize: Int) {
        bus.post(DeletedCountEvent(newSize - selectedCount))
        if (notifications.size == 0){
            tvNoNotification.show()
        }
    }

}
