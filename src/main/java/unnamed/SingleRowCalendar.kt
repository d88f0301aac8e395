package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date

/** Which layout a day of a [SingleRowCalendar] takes, and how its view shows the day. */
interface CalendarViewManager {
    fun getItemLayoutId(position: Int, date: Date, isSelected: Boolean): Int

    fun bindView(holder: CalendarAdapter.CalendarViewHolder, date: Date, position: Int, isSelected: Boolean)
}

/** What a [SingleRowCalendar] tells about the days picked and the month scrolled to. */
interface CalendarChangesObserver {
    fun onDateSelected(selected: Boolean, pos: Int, date: Date) {}

    fun onMonthChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {}

    fun onScrolled(scrollPosition: Int, dx: Int) {}

    fun onCalendarReady() {}
}

/** Which days of a [SingleRowCalendar] may be picked. */
interface CalendarSelectionManager {
    fun isDateSelectable(position: Int, date: Date): Boolean
}

/** The days of a [SingleRowCalendar]; each row's view comes from its [CalendarViewManager]. */
class CalendarAdapter(private val calendar: SingleRowCalendar) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {

    class CalendarViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = calendar.dates.size

    override fun getItemViewType(position: Int): Int =
        calendar.viewManager!!.getItemLayoutId(position, calendar.dates[position], calendar.isSelected(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        if (calendar.viewSize > 0) view.layoutParams.width = calendar.viewSize / VISIBLE_DAYS
        return CalendarViewHolder(view)
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        val date = calendar.dates[position]
        calendar.viewManager!!.bindView(holder, date, position, calendar.isSelected(position))
        holder.itemView.setOnClickListener { calendar.onDayClicked(holder.bindingAdapterPosition) }
    }

    companion object {
        const val VISIBLE_DAYS = 7
    }
}

/**
 * A horizontal row of days (one week in view): one day at a time is picked, as the selection
 * manager allows; the observer hears of each change of the picked day and of the month in view.
 */
class SingleRowCalendar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    var dates: List<Date> = emptyList()
        private set
    var viewManager: CalendarViewManager? = null
        private set
    private var observer: CalendarChangesObserver? = null
    private var selectionManager: CalendarSelectionManager? = null
    private val selected = LinkedHashSet<Int>()
    var viewSize = 0
        private set

    fun setViewSize(width: Int) {
        viewSize = width
    }

    fun setCalendarViewManager(manager: CalendarViewManager) {
        viewManager = manager
    }

    fun setCalendarChangesObserver(changesObserver: CalendarChangesObserver) {
        observer = changesObserver
    }

    fun setCalendarSelectionManager(manager: CalendarSelectionManager) {
        selectionManager = manager
    }

    fun setDates(list: List<Date>) {
        dates = list
    }

    fun initialize() {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = CalendarAdapter(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (first < 0 || first >= dates.size) return
                observer?.onScrolled(first, dx)
                val day = Calendar.getInstance().apply { time = dates[first] }
                observer?.onMonthChanged(day[Calendar.WEEK_OF_YEAR].toString(), (day[Calendar.MONTH] + 1).toString(),
                    CalendarFormatter.formatMonth(dates[first]), day[Calendar.YEAR].toString(), dates[first])
            }
        })
        observer?.onCalendarReady()
    }

    fun isSelected(position: Int) = position in selected

    /** Picks (or drops) the days at [positions], telling the observer of each. */
    fun setItemsSelected(positions: List<Int>, select: Boolean) {
        for (position in positions) {
            if (position !in dates.indices) continue
            if (select && selectionManager?.isDateSelectable(position, dates[position]) == false) continue
            if (select) selected.add(position) else selected.remove(position)
            adapter?.notifyItemChanged(position)
            observer?.onDateSelected(select, position, dates[position])
        }
    }

    fun deselect(position: Int) = setItemsSelected(listOf(position), false)

    /** A tap picks the day instead of the one picked before. */
    fun onDayClicked(position: Int) {
        if (position !in dates.indices || position in selected) return
        if (selectionManager?.isDateSelectable(position, dates[position]) == false) return
        selected.toList().forEach { deselect(it) }
        setItemsSelected(listOf(position), true)
    }
}
