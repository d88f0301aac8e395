package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The vehicles the driver may work with, one radio button each (plate and type), the current one
 * checked. Choosing one asks the server; once it is the driver's vehicle the screen finishes with
 * RESULT_OK.
 */
class LicensePlateFragment @Inject constructor() : BaseAppFragment<LicensePlateViewModel>() {

    override val layoutId = R.layout.license_plate_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = presenter ?: return
        val group = view.findViewById<RadioGroup>(R.id.rgPlates)!!
        val empty = view.findViewById<TextView>(R.id.tvPlatesEmpty)!!
        presenter.plates.observe(viewLifecycleOwner) { plates ->
            group.removeAllViews()
            plates.orEmpty().forEach { plate ->
                val button = RadioButton(requireContext())
                button.id = View.generateViewId()
                button.text = listOfNotNull(plate.plateNumber, plate.type).joinToString(" · ")
                button.isChecked = plate.vehicleId != null && plate.vehicleId == presenter.vehicleId
                group.addView(button)
                button.setOnUserClickListener { presenter.choose(plate) }
            }
            empty.visibility = if (plates.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        presenter.chosen.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
        presenter.loadPlates()
    }
}
