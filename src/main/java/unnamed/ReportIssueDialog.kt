package unnamed

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import global.taas.wez.driver.R

/**
 * Asks the driver to describe a problem with a receipt, then hands the text to the mail app with
 * [subject] (the driver and the booking id). The subject is kept in the arguments and the host is
 * the parent fragment, so the system can re-create the dialog.
 */
class ReportIssueDialog() : DialogFragment() {

    constructor(subject: String, presenter: DeliveryDetailViewModel, host: Fragment) : this() {
        arguments = Bundle().apply { putString("subject", subject) }
    }

    private val subject: String
        get() = requireArguments().getString("subject").orEmpty()

    private val host: Fragment
        get() = requireParentFragment()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext())
        input.setHint(R.string.report_issues_hint)
        return AlertDialog.Builder(requireContext())
            .setTitle(subject)
            .setView(input)
            .setPositiveButton(R.string.send) { _, _ ->
                val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, input.text.toString())
                if (mail.resolveActivity(host.requireContext().packageManager) != null) host.startActivity(mail)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
