package unnamed

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import global.taas.wez.driver.R

/**
 * The package of one stop of a delivery (the activity's extras: the booking, the recipient's
 * index, isFood): who and where, what the package is, and the items of its order. A food or mart
 * order's items are the merchant's.
 */
class PackageInfoFragment : BaseAppFragment<PackageInfoViewModel>() {

    override val layoutId: Int
        get() = R.layout.package_info_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        val book = PackageInfoActivity.getBook(intent)
        val deliveryInfo = book.deliveryInfo ?: return
        val stop: DeliveryInfo.DeliveryAddress? = if (PackageInfoActivity.isFood(intent)) {
            deliveryInfo.merchants?.firstOrNull()
        } else {
            deliveryInfo.recipients?.getOrNull(PackageInfoActivity.getIndex(intent) ?: 0)
        }
        view.findViewById<TextView>(R.id.tvPackageName)!!.text = stop?.name
        view.findViewById<TextView>(R.id.tvPackageAddress)!!.text = stop?.address?.address
        val rows = view.findViewById<LinearLayout>(R.id.viewPackageItems)!!
        (stop as? DeliveryInfo.Recipient)?.packageInfo?.forEach { (key, value) ->
            val row = layoutInflater.inflate(R.layout.package_item_row, rows, false)
            row.findViewById<TextView>(R.id.tv_label)!!.text = key
            row.findViewById<TextView>(R.id.tv_value)!!.text = value?.toString()
            rows.addView(row)
        }
        presenter!!.menuDetail.observe(viewLifecycleOwner) { detail ->
            detail?.data?.filter { it.validData }?.forEach {
                rows.addView(MenuItemViewFactory.createView(it, requireActivity()).view)
            }
        }
        val menuData = stop?.menuData ?: return
        presenter!!.getMenuDetail(menuData, book.currencyISO.orEmpty())
    }
}
