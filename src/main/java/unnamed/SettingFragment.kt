/*
 * Builds the settings screen. In onViewCreated it sets up the header, the title and navigation,
 * and makes each row open LicensePlateActivity, RingtoneActivity or ShiftActivity. In onResume it
 * reads the stored plate, ringtone and shift again from the view model, so a choice changed on one
 * of those screens shows when the driver comes back.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.main.more.setting.ringtone.RingtoneActivity
import com.ralvalix.driver.ui.main.more.setting.shift.ShiftActivity
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The app's settings: the licence plate, the job-alert sound and the shift, each row showing the
 * stored choice and opening its screen.
 */
class SettingFragment @Inject constructor() : BaseAppFragment<SettingViewModel>() {

    override val layoutId = R.layout.setting_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.setting_title)
        setNavigationVisible(true)
        view.findViewById<View>(R.id.llSettingPlate).setOnUserClickListener {
            startActivity(Intent(requireContext(), LicensePlateActivity::class.java))
        }
        view.findViewById<View>(R.id.llSettingRingtone).setOnUserClickListener {
            startActivity(Intent(requireContext(), RingtoneActivity::class.java))
        }
        view.findViewById<View>(R.id.llSettingShift).setOnUserClickListener {
            startActivity(Intent(requireContext(), ShiftActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // If there is no view or no presenter yet, it returns early and leaves the rows as they
        // were.
        val view = view ?: return
        val presenter = presenter ?: return
        // A missing or empty plate shows setting_none; the shift row below follows the same rule.
        view.findViewById<TextView>(R.id.tvSettingPlate)!!.text =
            presenter.plateNumber?.takeIf { it.isNotEmpty() } ?: getString(R.string.setting_none)
        // Only ringtones 2 to 11 show their number through sound_x; for example, 5 shows sound_x
        // with "5", while 1 or 12 shows sound_default.
        view.findViewById<TextView>(R.id.tvSettingRingtone)!!.text = if (presenter.ringtone in 2..11)
            getString(R.string.sound_x, presenter.ringtone.toString()) else getString(R.string.sound_default)
        view.findViewById<TextView>(R.id.tvSettingShift)!!.text =
            presenter.shiftName?.takeIf { it.isNotEmpty() } ?: getString(R.string.setting_none)
    }
}
