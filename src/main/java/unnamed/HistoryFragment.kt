package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import dagger.Lazy
import global.taas.wez.driver.R
import javax.inject.Inject

/** The receipt history: delivery, intercity and transport receipts, one tab each. */
class HistoryFragment @Inject constructor() : BaseAppFragment<HistoryViewModel>() {
    override val layoutId: Int
        get() = R.layout.history_frag

    @Inject
    lateinit var deliveryFragment: Lazy<ReceiptDeliveryFragment>

    @Inject
    lateinit var intercityFragment: Lazy<ReceiptIntercityFragment>

    /** The transport receipts: the intercity list's page, given the "transport" type. */
    @Inject
    lateinit var transportFragment: Lazy<ReceiptIntercityFragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titles = intArrayOf(R.string.delivery, R.string.intercity, R.string.book_city)
        val pager = view.findViewById<ViewPager>(R.id.vpHistory)!!
        // Keeps all three pages alive, as the home and trips pagers do: a rebuilt page would ask again from its last offset.
        pager.offscreenPageLimit = titles.size
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = titles.size
            override fun getItem(position: Int): Fragment = when (position) {
                0 -> deliveryFragment.get()
                1 -> intercityFragment.get()
                else -> transportFragment.get().apply { arguments = Bundle().apply { putString("type", "transport") } }
            }
            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
        }
        view.findViewById<TabLayout>(R.id.tabHistory)!!.setupWithViewPager(pager)
    }
}
