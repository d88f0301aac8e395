/*
 * Lets the user pick marketplace filter zones, a date range and service types, and hands the
 * result back to the host activity as a FilterModel extra named "newFilterModel". onViewCreated
 * loads the stored setting into zones and selectedDates, then builds the service chips, the date
 * picker and the zone chips. The summary screen and the zone list, which the Change chip opens,
 * swap by toggling viewZone and viewListZone. The menu actions and the Apply button all read the
 * same zones, selectedDates and service checkboxes, so a selection made on either screen is what
 * gets returned. Menu items and back handling branch on filterViewModel.mode.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvalix.driver.util.range_calendar.CalendarPickerView
import global.taas.wez.driver.R
import kotlinx.android.synthetic.main.market_filter_frag.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.Date
import javax.inject.Inject
import android.annotation.SuppressLint

class MarketFilterFragment @Inject constructor() : BaseAppFragment<MainViewModel>() {

    /**
     * Supplies mode and currentSetting; several methods dereference it with !!, so injection must
     * be done before the menu is built or back is handled.
     */
    @Inject
    @JvmField
    var filterViewModel: MarketFilterViewModel? = null
    /**
     * Set in onCreateOptionsMenu and null before it, so the ?. visibility changes elsewhere do
     * nothing until the menu exists.
     */
    private var saveItem: MenuItem? = null
    private var resetItem: MenuItem? = null
    private var allItem: MenuItem? = null
    private var clearItem: MenuItem? = null

    /**
     * Created by init() each time the zone list opens. showAllZone and clearZone use it unchecked;
     * the shown code makes All and Clear visible only from the zone list or its menu actions.
     */
    private lateinit var adapterZones: ListZoneAdapter

    // In this file's lines setInvisible() shows a view and setVisible() hides it: the services section set up when a
    // tag applies, the zone list that Change opens, the last zone's close icon hidden.
    private fun View?.setInvisible() = visible()
    private fun View?.setVisible() = gone()

    /**
     * Set once in onViewCreated from MainViewModel checks; hasParcel needs both isTaxiAvailable
     * and isMapEnabled.
     */
    private var hasParcel = false
    private var hasFood = false
    private var hasMart = false

    /**
     * The picker listener appends to and clears this list, and Apply and Save pass it as
     * arrayDate. The 2 is only an initial capacity, not a limit.
     */
    private var selectedDates = ArrayList<Date>(2)
    /**
     * Each pair is (shown label, tag key); the key becomes the chip's view tag and must match the
     * names buildServiceList looks up and the stored names loadCurrentService matches.
     */
    private val serviceTags = ArrayList<Pair<String, String>>()
    /**
     * Replaced by loadSetting; each zone's isCurrentZone flag is its selection state.
     */
    private var zones = ArrayList<MarketplaceSettings.Zone>()

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save_filter_all, menu)
        saveItem = menu.findItem(R.id.actionSave)
        resetItem = menu.findItem(R.id.actionReset)
        allItem = menu.findItem(R.id.actionAll)
        clearItem = menu.findItem(R.id.actionClear)
        // In mode 1 the zone summary and Reset are shown and the custom date view hidden; any
        // other mode shows Save and the custom date view and hides the zone summary.
        if (filterViewModel!!.mode != 1) {
            saveItem?.isVisible = true
            viewZone.setVisible()
            viewCustomDate.setInvisible()
        } else {
            viewZone.setInvisible()
            viewCustomDate.setVisible()
            resetItem?.isVisible = true
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionSave -> {
                saveFilter()
                return true
            }
            R.id.actionAll -> {
                showAllZone()
                return true
            }
            R.id.actionReset -> {
                resetZone()
                return true
            }
            R.id.actionClear -> {
                clearZone()
                return true
            }
            else -> {
                // Other items, such as the toolbar home item, run the back logic first; its result
                // is dropped and super decides the return value.
                isHandlingBack()
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Outside mode 1, back cancels and finishes. In mode 1 on the zone list, back returns to the
     * summary only if at least one zone is selected, rebuilding the zone chips and restoring title
     * and menu; with none selected it warns and stays. Otherwise it cancels and finishes. Every
     * path returns true.
     */
    override fun isHandlingBack(): Boolean {
        if (filterViewModel!!.mode != 1) {
            activity?.setResult(Activity.RESULT_CANCELED, Intent())
            activity?.finish()
            return true
        }
        if (viewListZone.isShown) {
            val selectedZones = getSelectedZones()
            if (selectedZones.size > 0) {
                setActivityTitle(getString(R.string.marketplace_filter_title))
                allItem?.isVisible = false
                clearItem?.isVisible = false
                resetItem?.isVisible = true
                saveItem?.isVisible = false
                loadZoneTag()
                viewListZone.setVisible()
                viewZone.setInvisible()
            } else {
                activity?.showAlertRes(R.string.warning_select_zone, false)
            }
            return true
        }
        activity?.setResult(Activity.RESULT_CANCELED, Intent())
        activity?.finish()
        return true
    }

    override val layoutId: Int = R.layout.market_filter_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        val viewModel = presenter as MainViewModel
        hasParcel = viewModel.isTaxiAvailable() && viewModel.isMapEnabled()
        hasFood = viewModel.isVehicleTypeSupport()
        hasMart = viewModel.isEarningsLocked()

        // loadSetting returns true when no copy of the current setting is available, so the screen
        // closes before any chips or picker are set up.
        if (loadSetting()) {
            activity?.finish()
            return
        }

        // Chips are added in the order transport, parcel, food, mart. Each condition must match
        // the one in buildServiceList, which looks the chip up by the same tag key. Parcel's label
        // is read under "delivery" while its tag is "parcel".
        if (viewModel.isVehicleApproved()) {
            serviceTags.add(
                Pair(
                    viewModel.getServiceLabel("transport") ?: getString(R.string.book_city),
                    "transport"
                )
            )
        }
        if (hasParcel) {
            serviceTags.add(
                Pair(
                    viewModel.getServiceLabel("delivery") ?: getString(R.string.book_parcel),
                    "parcel"
                )
            )
        }

        if (hasFood && viewModel.isAutoAccept()) {
            serviceTags.add(Pair(viewModel.getServiceLabel("food") ?: getString(R.string.book_food), "food"))
        }

        if (hasMart && viewModel.isWalletEnabled()) {
            serviceTags.add(Pair(viewModel.getServiceLabel("mart") ?: getString(R.string.book_mart), "mart"))
        }

        if (!serviceTags.isNullOrEmpty()) {
            viewServices.setInvisible()
            loadServiceTag()
        }

        setupDatePicker()

        loadZoneTag()

        // Apply stores the selected zone ids on MainViewModel, then returns the model only if at
        // least one service checkbox is checked; otherwise it alerts and stays open. The zone ids
        // are stored even when that service check fails.
        btnApply.setOnUserClickListener {
            val model = FilterModel()
            model.zones = zones
            model.arrayDate = selectedDates
            val viewModel1 = presenter as MainViewModel
            viewModel1.setZones(ArrayList(zones.filter { e -> e.isCurrentZone == true }.map { e -> e._id }))
            val serviceList = buildServiceList()
            if (serviceList.stream().anyMatch { e -> e.active == true }) {
                model.arrayServices = serviceList
                viewModel1.setServices(serviceList)
                val data = Intent()
                data.putExtra("newFilterModel", model)
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            } else {
                activity?.showAlertRes(R.string.service_empty, true)
            }
        }
    }

    /**
     * Returns true on failure, leaving zones and selectedDates unchanged; on success both are
     * replaced by the copied filter's lists.
     */
    private fun loadSetting(): Boolean {
        val oldModel = PermissionUtils.copyFilter(filterViewModel?.currentSetting)
        if (oldModel == null) {
            return true
        }
        zones = oldModel.zones
        selectedDates = oldModel.arrayDate
        return false
    }

    /**
     * Unlike Apply, Save needs no checked service, and it leaves arrayServices unset when parcel,
     * food and mart are all unavailable, even if transport is offered.
     */
    private fun saveFilter() {
        val model = FilterModel()
        model.arrayDate = selectedDates
        model.zones = zones
        if (hasParcel || hasMart || hasFood) {
            model.arrayServices = buildServiceList()
        }
        val data = Intent()
        data.putExtra("newFilterModel", model)
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    private fun showAllZone() {
        for (zoneEntity in zones) {
            zoneEntity.isCurrentZone = true
        }

        adapterZones.notifyDataSetChanged()
        allItem?.isVisible = false
        clearItem?.isVisible = true
    }

    /**
     * Reset reloads zones and dates from the stored setting, then selects every zone and checks
     * every service chip. The result is all zones and all services, not the stored selection.
     */
    private fun resetZone() {
        loadSetting()
        for (zoneEntity in zones) {
            zoneEntity.isCurrentZone = true
        }
        // The zone list may not have been shown yet
        if (::adapterZones.isInitialized) {
            adapterZones.notifyDataSetChanged()
        }
        loadZoneTag()
        checkAllServices()
    }

    private fun clearZone() {
        for (zoneEntity in zones) {
            zoneEntity.isCurrentZone = false
        }

        adapterZones.notifyDataSetChanged()
        allItem?.isVisible = true
        clearItem?.isVisible = false
    }

    /**
     * Builds a new adapter over the current zones each time the list opens. The callback writes
     * the checkbox state back to the zone, then shows Clear when all zones are selected and All
     * otherwise. Example: 3 zones all selected, one unchecked, allZonesSelected is false, so All
     * appears and Clear hides.
     */
    private fun init() {
        lvZones.setInvisible()
        lvZones.layoutManager = LinearLayoutManager(lvZones.context)
        lvZones.adapter = ListZoneAdapter(zones) { pos, selected ->
            zones[pos].isCurrentZone = selected

            if (allZonesSelected()) {
                allItem?.isVisible = false
                clearItem?.isVisible = true
            } else {
                allItem?.isVisible = true
                clearItem?.isVisible = false
            }
        }
        adapterZones = lvZones.adapter as ListZoneAdapter
    }

    private fun showListZone() {
        init()
        setActivityTitle(getString(R.string.operation_zone))

        allItem?.isVisible = false
        resetItem?.isVisible = false
        clearItem?.isVisible = true
        saveItem?.isVisible = false

        viewListZone.setInvisible()
        viewZone.setVisible()
    }

    /**
     * Rebuilds the service chips from serviceTags. R.id.tvName is read as a TextView here and as a
     * CheckBox elsewhere, which works because CheckBox extends TextView, so the label is the
     * checkbox text.
     */
    @SuppressLint("InflateParams")
    private fun loadServiceTag() {
        chipTagServices.removeAllViews()
        for (tag in serviceTags) {
            val view = layoutInflater.inflate(R.layout.tag_item, null, false) as ConstraintLayout
            view.findViewById<TextView>(R.id.tvName).text = tag.first
            view.tag = tag.second
            chipTagServices.addView(view)
        }
        loadCurrentService()
    }

    /**
     * Sets each chip whose tag matches a stored service name from that service's active flag.
     * Chips with no stored entry keep their inflated state, and any exception stops the loop and
     * leaves the remaining chips as they were.
     */
    private fun loadCurrentService() {
        try {
            val currentSetting = filterViewModel?.currentSetting ?: return
            // Stored services are matched to chips by tag. A stored service with no chip is
            // skipped, and the remaining services are still applied.
            currentSetting.arrayServices?.forEach { serviceEntity ->
                val chip = chipTagServices.findViewWithTag<ConstraintLayout>(serviceEntity?.name) ?: return@forEach
                val chkTag = chip.findViewById<CheckBox>(R.id.tvName)
                chkTag.isChecked = serviceEntity?.active == true
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Relies on child i of chipTagServices being the chip for serviceTags[i]. This holds because
     * loadServiceTag clears the container and adds the chips in list order.
     */
    private fun checkAllServices() {
        serviceTags.forEachIndexed { i, _ ->
            chipTagServices.getChildAt(i).findViewById<CheckBox>(R.id.tvName).isChecked = true
        }
    }

    /**
     * A null flag does not count as unselected here, and an empty zone list returns true.
     */
    private fun allZonesSelected(): Boolean {
        return zones.none { e -> e.isCurrentZone == false }
    }

    /**
     * Null flags are left out, so a zone with a null flag counts as selected for allZonesSelected
     * but is missing from this list.
     */
    private fun getSelectedZones(): ArrayList<MarketplaceSettings.Zone> {
        return ArrayList(zones.filter { e -> e.isCurrentZone == true })
    }

    /**
     * The picker is given today and six days later, both in UTC, then the RANGE value. Prior
     * dates: none, so today and today+6 go to c and are stored; exactly one goes to b; two or more
     * go to c.
     */
    private fun setupDatePicker() {
        val datePicker = pickerDate

        val calendar = datePicker.L(
            DateTime.now(DateTimeZone.UTC).toDate(),
            DateTime.now(DateTimeZone.UTC).plusDays(6).toDate()
        )

        calendar.a(CalendarPickerView.m.RANGE)

        if (selectedDates.isEmpty()) {
            val defaultDates = ArrayList<Date>(2)
            defaultDates.add(DateTime.now(DateTimeZone.UTC).toDate())
            defaultDates.add(DateTime.now(DateTimeZone.UTC).plusDays(6).toDate())
            calendar.c(defaultDates)
            selectedDates.addAll(defaultDates)
        } else {
            when (selectedDates.size) {
                1 -> calendar.b(selectedDates[0])
                else -> calendar.c(selectedDates)
            }
        }

        // a appends each date it receives and b empties the whole list, so two calls to a after a
        // b leave a two-date selection.
        datePicker.setOnDateSelectedListener(object : CalendarPickerView.k {
            override fun a(date: Date) {
                selectedDates.add(date)
            }

            override fun b(date: Date) {
                selectedDates.clear()
            }
        })
    }

    /**
     * Rebuilds chipTag with the Change button as child 0, followed by one chip per selected zone
     * in zone-list order. The loop iterates a copy of the selected zones taken when it starts.
     */
    @SuppressLint("InflateParams")
    private fun loadZoneTag() {
        chipTag.removeAllViews()
        val zones = ArrayList(getSelectedZones())

        val viewChangeZone =
            (layoutInflater.inflate(R.layout.button_change, null, false) as LinearLayout)
        val btnChange = viewChangeZone.findViewById<TextView>(R.id.tvChangeZone)
        btnChange.setOnUserClickListener {
            showListZone()
        }
        chipTag.addView(viewChangeZone)

        for (zone in zones) {
            val viewAdd =
                layoutInflater.inflate(R.layout.zone_selected_item, null, false) as ConstraintLayout
            val tvZone = viewAdd.findViewById<TextView>(R.id.tvZone)
            val btnClose = viewAdd.findViewById<ImageView>(R.id.imvClose)
            tvZone.text = zone.zoneName
            tvZone.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))

            // The last selected zone cannot be removed
            viewAdd.setOnUserClickListener {
                // Example: with 3 zones selected, tapping a chip leaves 2 and takes the else
                // branch. Tapping another leaves 1, whose chip is then child 1, so its close icon
                // is hidden. With one zone left, a tap does nothing.
                if (getSelectedZones().size > 1) {
                    zone.isCurrentZone = false
                    chipTag.removeView(viewAdd)
                    if (getSelectedZones().size == 1) {
                        // Once one zone remains, its chip is child 1, right after the change
                        // button, and its close icon is hidden.
                        chipTag.getChildAt(1).findViewById<ImageView>(R.id.imvClose).setVisible()
                    } else {
                        btnClose?.setInvisible()
                    }
                }
            }

            // The close icon is hidden only when exactly one zone is selected at build time.
            if (getSelectedZones().size == 1) {
                btnClose?.setVisible()
            } else {
                btnClose?.setInvisible()
            }

            chipTag.addView(viewAdd)
        }
    }

    /**
     * Returns one ServiceItem per available service, named by its tag key and active when its
     * checkbox is checked. The order and conditions match the chips built in onViewCreated.
     */
    private fun buildServiceList(): ArrayList<ServiceItem> {
        val serviceList = mutableListOf<ServiceItem>()

        val viewModel = presenter as MainViewModel

        if (viewModel.isVehicleApproved()) {
            val transport = chipTagServices.findViewWithTag<ConstraintLayout>("transport")
            val chkTag = transport.findViewById<CheckBox>(R.id.tvName)
            serviceList.add(ServiceItem("transport", chkTag.isChecked))
        }

        if (hasParcel) {
            val parcel = chipTagServices.findViewWithTag<ConstraintLayout>("parcel")
            val chkTag = parcel.findViewById<CheckBox>(R.id.tvName)
            serviceList.add(ServiceItem("parcel", chkTag.isChecked))
        }

        if (hasFood && viewModel.isAutoAccept()) {
            val food = chipTagServices.findViewWithTag<ConstraintLayout>("food")
            val chkTag = food.findViewById<CheckBox>(R.id.tvName)
            serviceList.add(ServiceItem("food", chkTag.isChecked))
        }

        if (hasMart && viewModel.isWalletEnabled()) {
            val mart = chipTagServices.findViewWithTag<ConstraintLayout>("mart")
            val chkTag = mart.findViewById<CheckBox>(R.id.tvName)
            serviceList.add(ServiceItem("mart", chkTag.isChecked))
        }

        return ArrayList(serviceList)
    }
}
