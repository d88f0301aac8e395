package unnamed

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import global.taas.wez.driver.R

/**
 * Tells the driver that the profile must be completed before taking jobs, or that it is being
 * reviewed ("inProgress"). The listener gets 1 when the driver goes on to complete it, 0 otherwise.
 */
class WarningProfileDialog : DialogFragment() {

    private var status: String? = null
    private var setting: Int = 0
    private var listener: ((Int) -> Boolean)? = null

    fun setProfileStatus(status: String?) {
        this.status = status
    }

    /** The fleet's profile mode. */
    fun setProfileSetting(setting: Int) {
        this.setting = setting
    }

    fun setOnResultListener(listener: (Int) -> Boolean) {
        this.listener = listener
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("status", status)
        outState.putInt("setting", setting)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            status = savedInstanceState.getString("status")
            setting = savedInstanceState.getInt("setting")
        }
        val inReview = status == "inProgress"
        val message = getString(if (inReview) R.string.profile_in_review else R.string.profile_incomplete)
        val builder = AlertDialog.Builder(requireContext()).setMessage(message)
        if (inReview) {
            builder.setPositiveButton(android.R.string.ok) { _, _ -> listener?.invoke(0) }
        } else {
            builder.setPositiveButton(R.string.txt_continue) { _, _ -> listener?.invoke(1) }
            builder.setNegativeButton(android.R.string.cancel) { _, _ -> listener?.invoke(0) }
        }
        return builder.create()
    }
}
