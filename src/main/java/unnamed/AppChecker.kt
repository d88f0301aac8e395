/*
 * Tells whether other driver apps are on the device by looking up fixed package names in the
 * package manager; each public check makes one shared lookup.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager

/** Which other ride-hailing driver apps are installed (MainViewModel.checkOtherApps reports them). */
object AppChecker {

    /**
     * Returns true at the first name that resolves, so later names are not checked; with no names
     * it returns false.
     */
    private fun isInstalled(context: Context, vararg packageNames: String): Boolean = packageNames.any {
        try {
            // A missing package throws NameNotFoundException, so reaching the next line means the
            // package is installed.
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isMyCarInstalled(context: Context) = isInstalled(context, "com.mycar.driver")
    /**
     * Either of the two packages counts as installed.
     */
    fun isGrabInstalled(context: Context) = isInstalled(context, "com.grabtaxi.driver2", "com.grabtaxi.passenger")
    fun isJomRidesInstalled(context: Context) = isInstalled(context, "com.jomrides.driver")
    fun isMulaInstalled(context: Context) = isInstalled(context, "com.mula.driver")
    fun isMyGoInstalled(context: Context) = isInstalled(context, "com.mygo.driver")
    fun isSaferInstalled(context: Context) = isInstalled(context, "com.safer.driver")
    fun isInDriverInstalled(context: Context) = isInstalled(context, "sinet.startup.inDriver")
}
