/*
 * Sets up the header with a title and navigation, then wires the button that opens the system
 * location settings.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.ralvalix.driver.Header
import global.taas.wez.driver.R
import javax.inject.Inject

/** Advice on getting a good location fix, with a button to the device's location settings. */
class LocationAdviceFragment @Inject constructor() : BaseAppFragment<LocationAdviceViewModel>() {

    override val layoutId = R.layout.location_advice_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyHeader(view.findViewById<Header>(R.id.header)!!)
        setTitleResource(R.string.location_advice_title)
        setNavigationVisible(true)
        view.findViewById<View>(R.id.btnLocationSettings).setOnUserClickListener {
            // The settings screen is only started, so nothing here reads a result or checks
            // whether location was turned on.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
    }
}
