/*
 * Lets the driver enter a fleet code, checks it through the host activity's view model and
 * observes the reply. A 200 return code opens sign-in and closes this screen; any other code shows
 * the unknown-code error. A separate button opens the server choice first.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.server.ServerActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The fleet code screen: the driver enters the code of the fleet (company); a known code is stored
 * by the check and the driver goes on to sign in, an unknown one shows the error.
 */
class FleetFragment @Inject constructor() : BaseFragment() {

    private var pending: LiveData<*>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fleetcode_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val code = view.findViewById<EditText>(R.id.edtFleetCode)!!
        val error = view.findViewById<TextView>(R.id.tvFleetError)!!
        // The fleet is checked with the server chosen here.
        view.findViewById<Button>(R.id.btnFleetServer)!!.setOnClickListener {
            startActivity(Intent(requireContext(), ServerActivity::class.java))
        }
        view.findViewById<Button>(R.id.btnFleetNext)!!.setOnClickListener {
            // Surrounding spaces are dropped, so a code made only of spaces counts as empty and
            // gets the field error without any request.
            val fleetId = code.text.toString().trim()
            error.visibility = View.GONE
            if (fleetId.isEmpty()) {
                code.error = getString(R.string.fleet_code_required)
                return@setOnClickListener
            }
            // Observers of an earlier check are removed before a new check starts, so repeated
            // taps do not leave several observers that could each open sign-in or set the error.
            pending?.removeObservers(viewLifecycleOwner)
            (requireActivity() as FleetActivity).createViewModel().checkFleetInfo(fleetId).also { pending = it }
                .observe(viewLifecycleOwner) { response ->
                    if (response.returnCode == 200) {
                        // The sign-in screen is named by a class string, so a renamed class fails
                        // only at run time, when no activity matches. Finishing this screen keeps
                        // Back from returning to it.
                        startActivity(Intent().setClassName(requireActivity(), SIGN_IN_ACTIVITY))
                        requireActivity().finish()
                    } else {
                        error.setText(R.string.fleet_code_unknown)
                        error.visibility = View.VISIBLE
                    }
                }
        }
    }

    companion object {
        const val SIGN_IN_ACTIVITY = "com.ralvalix.driver.ui.signin.SignInActivity"
    }
}
