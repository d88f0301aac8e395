package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Puts a screen's fragment into its container. Each call adds (it does not replace), so callers
 * check that the container is empty when a restored fragment must not be doubled.
 */
object FragmentHelper {

    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, frameId: Int) {
        activity.supportFragmentManager.beginTransaction()
            .add(frameId, fragment)
            .commit()
    }

    @JvmStatic
    fun addFragmentToActivity(activity: FragmentActivity, fragment: Fragment, frameId: Int) {
        addFragment(activity, fragment, frameId)
    }

    @JvmStatic
    fun addToActivity(activity: FragmentActivity, fragment: Fragment, frameId: Int) {
        addFragment(activity, fragment, frameId)
    }
}

/** [FragmentHelper.addFragment] as a top-level function. */
fun addFragment(activity: FragmentActivity, fragment: Fragment, frameId: Int) {
    FragmentHelper.addFragment(activity, fragment, frameId)
}

/** [FragmentHelper.addFragment] for the activity it is called on. */
@JvmName("addFragmentTo")
fun FragmentActivity.addFragment(fragment: Fragment, frameId: Int) {
    FragmentHelper.addFragment(this, fragment, frameId)
}
