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

/** The receipt history: delivery and intercity receipts, one tab each. */
class HistoryFragment @Inject constructor() : BaseAppFragment<HistoryViewModel>() {
    override val layoutId: Int
        get() = R.layout.history_frag

    @Inject
    lateinit var deliveryFragment: Lazy<ReceiptDeliveryFragment>

    @Inject
    lateinit var intercityFragment: Lazy<ReceiptIntercityFragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titles = intArrayOf(R.string.delivery, R.string.intercity)
        val pager = view.findViewById<ViewPager>(R.id.vpHistory)!!
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = titles.size
            override fun getItem(position: Int): Fragment =
                if (position == 0) deliveryFragment.get() else intercityFragment.get()
            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
        }
        view.findViewById<TabLayout>(R.id.tabHistory)!!.setupWithViewPager(pager)
    }
}
