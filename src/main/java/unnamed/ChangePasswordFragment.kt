/*
 * Runs the change-password form. The click handler checks the three fields locally and only then
 * passes the current and new passwords to the activity's view model. That view model's error and
 * changed data drive the error text and the closing of the activity.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import global.taas.wez.driver.R
import javax.inject.Inject

/**
 * The change-password form: the current password, the new one and its repeat. An empty field or a
 * repeat that differs is refused here; the rest goes to the server, and the screen closes once the
 * server took the new password.
 */
class ChangePasswordFragment @Inject constructor() : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.change_password_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val current = view.findViewById<EditText>(R.id.edtCurrentPassword)!!
        val newPassword = view.findViewById<EditText>(R.id.edtNewPassword)!!
        val confirm = view.findViewById<EditText>(R.id.edtConfirmPassword)!!
        val error = view.findViewById<TextView>(R.id.tvChangePasswordError)!!
        // The view model comes from the hosting activity, so this fragment must sit in
        // ChangePasswordActivity; any other host makes the cast throw.
        val viewModel = (requireActivity() as ChangePasswordActivity).createViewModel()
        // The message is a string resource id. A null id hides the error view and leaves its old
        // text in place, unseen.
        viewModel.error.observe(viewLifecycleOwner) { message ->
            if (message != null) error.setText(message)
            error.visibility = if (message != null) View.VISIBLE else View.GONE
        }
        // Only a true value closes the activity; the initial false does nothing.
        viewModel.changed.observe(viewLifecycleOwner) { changed ->
            if (changed == true) requireActivity().finish()
        }
        view.findViewById<Button>(R.id.btnChangePassword)!!.setOnClickListener {
            // Fields are checked in order and only the first empty one is marked. For example,
            // with current and confirm both empty, only current gets the error.
            for (field in listOf(current, newPassword, confirm)) {
                if (field.text.isEmpty()) {
                    field.error = getString(R.string.change_password_required)
                    return@setOnClickListener
                }
            }
            // Reached only when all three fields are filled. For example, new "abc" with repeat
            // "abd" marks the repeat field and sends nothing.
            if (newPassword.text.toString() != confirm.text.toString()) {
                confirm.error = getString(R.string.change_password_mismatch)
                return@setOnClickListener
            }
            viewModel.changePassword(current.text.toString(), newPassword.text.toString())
        }
    }
}
