package unnamed

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.qupworld.mapprovider.map.QUpMap
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The home screen's map page: the map around the driver and the dispatch queue. It shows the
 * driver's place in a queue, or the nearest queue the driver may enter, with the button that
 * enters or leaves it. MainActivity hands on the queue notifications and the driver's status.
 */
class MapFragment @Inject constructor() : BaseAppFragment<MainViewModel>() {

    /** The queue offered to the driver while not in one: from the queue list or a notification. */
    private var offeredQueueId: String? = null
    private var offeredQueueName: String? = null

    override val layoutId: Int
        get() = R.layout.map_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val last = LocationHelper.getInstance(requireContext()).lastLocation
        view.requireViewById<QUpMap>(ViewIds.map).init(childFragmentManager, true,
            last?.let { LatLng(it.latitude, it.longitude) }, QUpMap.MapReadyCallback { showQueueState() }, null)
        view.requireViewById<View>(ViewIds.btnQueue).setOnUserClickListener { onQueueButton() }
        showQueueState()
    }

    /** The page is in front (the home screen resumes only the page shown): the queues near the driver. */
    override fun onResume() {
        super.onResume()
        loadQueues()
    }

    fun onProfileChanged() = showQueueState()

    fun updateBookStatus(status: Int) = showQueueState()

    /** Shows the map again when the page comes back to the front, with the queues near the driver. */
    fun setMapVisible() {
        view?.findViewById<View>(ViewIds.map)?.visible()
        loadQueues()
    }

    /** The driver chose "enter" on the queue notification. */
    fun enterQueue(queueId: String) {
        requestLocation { location ->
            presenter?.joinQueue(queueId, location)?.observe(viewLifecycleOwner) { showQueueState() }
        }
    }

    /** The queue notification was opened: the queue is offered to the driver. */
    fun showQueue(queue: EnterQueue) {
        offeredQueueId = queue.queueId
        offeredQueueName = queue.name
        showQueueState()
    }

    /** The server put the driver in a queue. */
    fun forceEnterQueue(event: ForceEnterEvent) {
        presenter?.setQueueJoined(event.queueInfo?.queueId ?: offeredQueueId, event.position)
        showQueueState()
    }

    /** The server took the driver out of the queue. */
    fun kickOutQueue(event: KickoutEvent) {
        presenter?.setQueueLeft()
        showQueueState()
        activity?.showAlertRes(R.string.map_kicked_out_queue, true)
    }

    private fun loadQueues() {
        if (view == null) return
        requestLocation { location ->
            presenter?.getListQueue(location)?.observe(viewLifecycleOwner) { queues ->
                val nearest = queues.firstOrNull()
                offeredQueueId = nearest?.queueId
                offeredQueueName = nearest?.name
                showQueueState()
            }
        }
    }

    private fun onQueueButton() {
        val presenter = presenter ?: return
        if (presenter.isInQueue()) {
            presenter.leaveQueue().observe(viewLifecycleOwner) { showQueueState() }
        } else {
            enterQueue(offeredQueueId ?: return)
        }
    }

    private fun showQueueState() {
        val view = view ?: return
        val presenter = presenter ?: return
        val text = view.requireViewById<TextView>(ViewIds.tvQueue)
        val button = view.requireViewById<Button>(ViewIds.btnQueue)
        val info = presenter.getQueueInfo()
        when {
            presenter.isInQueue() && info != null -> {
                text.text = getString(R.string.map_queue_position, info.position ?: "", info.queueId ?: "")
                button.setText(R.string.map_leave_queue)
                button.visible()
            }
            offeredQueueId != null -> {
                text.text = getString(R.string.map_queue_offered, offeredQueueName ?: offeredQueueId)
                button.setText(R.string.map_enter_queue)
                button.visible()
            }
            else -> {
                text.setText(R.string.map_queue_none)
                button.gone()
            }
        }
    }
}
