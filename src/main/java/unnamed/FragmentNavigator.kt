package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Puts child fragments into a container of a screen. */
object FragmentNavigator {
    fun addFragment(manager: FragmentManager, fragment: Fragment, containerId: Int) {
        manager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
    }

    fun replaceFragment(manager: FragmentManager, fragment: Fragment, containerId: Int) {
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }
}
