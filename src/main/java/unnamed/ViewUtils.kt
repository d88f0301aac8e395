package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

/** Message and view helpers shared by the screens. */
object ViewUtils {

    /**
     * Shows the text of [messageRes] to the user: as a bar at the bottom of [activity] while it is
     * on screen, as a toast when it is going away (so the message outlives it). [isLong] keeps it
     * longer on screen.
     */
    @JvmStatic
    fun showAlertRes(activity: Activity, messageRes: Int, isLong: Boolean) {
        val message = activity.getString(messageRes)
        val content: View? = activity.findViewById(android.R.id.content)
        if (content == null || activity.isFinishing || activity.isDestroyed) {
            Toast.makeText(
                activity.applicationContext, message,
                if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            ).show()
            return
        }
        Snackbar.make(content, message, if (isLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
    }

    /** Makes the view visible (a missing view is left alone). */
    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    /** Hides the view and frees its space (a missing view is left alone). */
    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    /** The colour of [colorRes] in [context]'s theme. */
    @JvmStatic
    fun getColor(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
