package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.ralvalix.driver.ui.update.UpdateActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The update screen: lists what is new (one line each) and opens the store page of packageId
 * (this app's own package when none was given).
 */
class UpdateFragment @Inject constructor() : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.update_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = (requireActivity() as UpdateActivity).createViewModel()
        viewModel.readExtras(requireActivity().intent)
        view.findViewById<TextView>(R.id.tvWhatIsNew)!!.text = viewModel.whatIsNew.joinToString("\n")
        view.findViewById<Button>(R.id.btnUpdate)!!.setOnClickListener {
            val packageId = viewModel.packageId ?: requireContext().packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId")))
            } catch (e: ActivityNotFoundException) {
                // No store app on this device: nothing to open.
            }
        }
    }
}
