package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import global.taas.wez.driver.R

/**
 * The home screen's bottom bar: its items (two on each side) and a round centre button between
 * them. The views are built at the first layout, once the items are added; the callback given to
 * [initWithSaveInstanceState] runs then. The selected item is drawn in the accent colour, and each
 * item may show a badge with a count.
 */
class SpaceNavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val items = ArrayList<SpaceItem>()
    private val itemViews = ArrayList<ImageView>()
    private val badgeViews = ArrayList<TextView>()
    private var listener: SpaceOnClickListener? = null
    private var onReady: (() -> Unit)? = null
    private var currentIndex = 0
    private var built = false
    private var iconOnly = false
    private var centreIconFilter = true

    /** The centre button, once the bar is built. */
    var centreButton: FloatingActionButton? = null
        private set

    /** The centre button as a view (to anchor what points at it). */
    val centreButtonView: View?
        get() = centreButton

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        visibility = View.GONE
        setBackgroundColor(Color.WHITE)
    }

    /** Restores the selected item from [savedInstanceState]; [onReady] runs once the bar is built. */
    fun initWithSaveInstanceState(savedInstanceState: Bundle?, onReady: () -> Unit) {
        currentIndex = savedInstanceState?.getInt(CURRENT_ITEM, currentIndex) ?: currentIndex
        this.onReady = onReady
    }

    /** Keeps the selected item in [outState], for [initWithSaveInstanceState] after recreation. */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(CURRENT_ITEM, currentIndex)
    }

    fun addSpaceItem(item: SpaceItem) {
        items.add(item)
        requestLayout()
    }

    fun showIconOnly(iconOnly: Boolean) {
        this.iconOnly = iconOnly
    }

    fun setCentreButtonIconColorFilterEnabled(enabled: Boolean) {
        centreIconFilter = enabled
    }

    fun setSpaceOnClickListener(listener: SpaceOnClickListener) {
        this.listener = listener
    }

    /** Selects the item at [index] as a click on it does. */
    fun changeCurrentItem(index: Int) {
        if (index < 0 || index >= items.size) return
        val reselected = built && index == currentIndex
        currentIndex = index
        updateSelection()
        if (reselected) listener?.onItemReselected(index, items[index].itemName)
        else listener?.onItemClick(index, items[index].itemName)
    }

    fun showBadgeAtIndex(index: Int, count: Int, color: Int) {
        val badge = badgeViews.getOrNull(index) ?: return
        badge.text = if (count > 99) "99+" else count.toString()
        badge.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
        badge.visibility = View.VISIBLE
    }

    fun hideBadgeAtIndex(index: Int) {
        badgeViews.getOrNull(index)?.visibility = View.GONE
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (!built && items.isNotEmpty()) {
            built = true
            post { build() }
        }
    }

    private fun build() {
        val size = (56 * resources.displayMetrics.density).toInt()
        items.forEachIndexed { index, item ->
            if (index == (items.size + 1) / 2) addCentreButton()
            val cell = FrameLayout(context)
            val icon = ImageView(context)
            icon.setImageResource(item.itemIcon)
            icon.contentDescription = item.itemName
            icon.scaleType = ImageView.ScaleType.CENTER_INSIDE
            cell.addView(icon, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
            val badge = TextView(context)
            badge.setTextColor(Color.WHITE)
            badge.textSize = 10f
            badge.gravity = Gravity.CENTER
            badge.visibility = View.GONE
            cell.addView(badge, FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP or Gravity.END))
            cell.setOnClickListener { changeCurrentItem(index) }
            itemViews.add(icon)
            badgeViews.add(badge)
            addView(cell, LayoutParams(0, size, 1f))
        }
        updateSelection()
        onReady?.invoke()
    }

    private fun addCentreButton() {
        val fab = FloatingActionButton(context)
        fab.setImageResource(R.drawable.near_me)
        if (!centreIconFilter) fab.imageTintList = null
        fab.setOnClickListener { listener?.onCentreButtonClick(it) }
        centreButton = fab
        addView(fab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    private fun updateSelection() {
        val selected = ViewUtils.getColor(context, R.color.green_book)
        val normal = ViewUtils.getColor(context, R.color.text_disable)
        itemViews.forEachIndexed { index, view ->
            view.imageTintList = ColorStateList.valueOf(if (index == currentIndex) selected else normal)
        }
    }

    companion object {
        private const val CURRENT_ITEM = "spaceCurrentItem"
    }
}
