/*
 * Signs the driver in through the view model of the hosting SignInActivity, which reports back
 * through its error and signedIn live data. A message passed under "msg" shows first, and signedIn
 * true opens the main screen and closes this one.
 */
package unnamed

import com.ralvalix.driver.ui.main.MainActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.signin.SignInActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The sign-in screen: the driver enters user name and password; once the server accepted them the
 * main screen opens, otherwise the error shows. A message the screen was opened with (extra "msg")
 * shows in the error text.
 */
class SignInFragment @Inject constructor() : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.signin_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userName = view.findViewById<EditText>(R.id.edtSignInUserName)!!
        val password = view.findViewById<EditText>(R.id.edtSignInPassword)!!
        val error = view.findViewById<TextView>(R.id.tvSignInError)!!
        // The cast works only when this screen sits in SignInActivity.
        val viewModel = (requireActivity() as SignInActivity).createViewModel()

        // A missing extra, or one of another type, gives null, and nothing is shown.
        val message = (requireActivity().intent?.getSerializableExtra("msg") as? SignInMessage)?.message
        if (!message.isNullOrEmpty()) {
            error.text = message
            error.visibility = View.VISIBLE
        }
        // A null resource leaves the text as it is; the click handler hides the text before each
        // attempt.
        viewModel.error.observe(viewLifecycleOwner) { messageRes ->
            if (messageRes != null) {
                error.setText(messageRes)
                error.visibility = View.VISIBLE
            }
        }
        viewModel.signedIn.observe(viewLifecycleOwner) { signedIn ->
            if (signedIn == true) {
                startActivity(MainActivity.createIntent(requireActivity()))
                requireActivity().finish()
            }
        }
        view.findViewById<Button>(R.id.btnSignIn)!!.setOnClickListener {
            // The name is trimmed but the password goes as typed, so spaces in it count.
            val name = userName.text.toString().trim()
            val pass = password.text.toString()
            error.visibility = View.GONE
            // Either field empty stops here with the required message, and nothing reaches the
            // server.
            if (name.isEmpty() || pass.isEmpty()) {
                error.setText(R.string.signin_required)
                error.visibility = View.VISIBLE
                return@setOnClickListener
            }
            viewModel.signInWithPassword(name, pass, requireContext())
        }
    }

}
