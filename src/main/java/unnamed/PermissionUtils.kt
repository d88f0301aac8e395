package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.lib.library.Country
import java.util.Locale

/** Permission, play-services and device-region checks. */
object PermissionUtils {

    private const val HMS_CORE_PACKAGE = "com.huawei.hwid"

    /** Whether [permission] is granted. */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Whether [permission] is not granted (yet). */
    @JvmStatic
    fun isDenied(context: Context, permission: String): Boolean = !hasPermission(context, permission)

    @JvmStatic
    fun isPermissionDenied(context: Context, permission: String): Boolean = !hasPermission(context, permission)

    @JvmStatic
    fun isMissing(context: Context, permission: String): Boolean = !hasPermission(context, permission)

    @JvmStatic
    fun needsPermission(context: Context?, permission: String): Boolean =
        context == null || !hasPermission(context, permission)

    /** Whether each of [required] is among [permissions] and was granted in [grantResults]. */
    @JvmStatic
    fun isAllGranted(permissions: Array<out String>, grantResults: IntArray, required: Array<String>): Boolean {
        return required.all { wanted ->
            val index = permissions.indexOf(wanted)
            index >= 0 && index < grantResults.size && grantResults[index] == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Whether the phone keeps some of the app's permissions (show on the lock screen, start from
     * the background) in its own settings screen, as MIUI (Xiaomi) does.
     */
    @JvmStatic
    fun needsPermissionSetting(): Boolean = Build.MANUFACTURER.equals("xiaomi", ignoreCase = true)

    /** Whether this app's process is the one the user is looking at. */
    @JvmStatic
    fun isForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val pid = Process.myPid()
        return manager.runningAppProcesses?.any {
            it.pid == pid && it.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    @JvmStatic
    fun isGooglePlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    @JvmStatic
    fun isGmsAvailable(context: Context): Boolean = isGooglePlayServicesAvailable(context)

    /**
     * [ConnectionResult.SUCCESS] when Huawei Mobile Services (HMS Core) are installed and enabled,
     * [ConnectionResult.SERVICE_MISSING] or [ConnectionResult.SERVICE_DISABLED] otherwise.
     */
    @JvmStatic
    fun checkHmsAvailability(context: Context): Int {
        return try {
            val info = context.packageManager.getApplicationInfo(HMS_CORE_PACKAGE, 0)
            if (info.enabled) ConnectionResult.SUCCESS else ConnectionResult.SERVICE_DISABLED
        } catch (e: PackageManager.NameNotFoundException) {
            ConnectionResult.SERVICE_MISSING
        }
    }

    /**
     * The country the device is in, as an upper-case ISO code: from the mobile network, else the
     * SIM, else the device locale ("" when none tells).
     */
    @JvmStatic
    fun countryRegion(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val network = try {
            telephony?.networkCountryIso
        } catch (e: RuntimeException) {
            null
        }
        if (!network.isNullOrEmpty()) return network.uppercase(Locale.US)
        val sim = try {
            telephony?.simCountryIso
        } catch (e: RuntimeException) {
            null
        }
        if (!sim.isNullOrEmpty()) return sim.uppercase(Locale.US)
        return Locale.getDefault().country.uppercase(Locale.US)
    }

    /**
     * The countries of the phone-number picker, sorted by name, with each one's list position; and
     * the same countries grouped by calling code (priority 0 marks the main region of a code).
     */
    @JvmStatic
    fun loadCountryLists(context: Context): Pair<List<Country>, SparseArray<ArrayList<Country>>> {
        val util = PhoneNumberUtil.getInstance()
        val locale = context.resources.configuration.locales.get(0) ?: Locale.getDefault()
        val countries = util.supportedRegions.map { region ->
            val code = util.getCountryCodeForRegion(region)
            Country(region, Locale("", region).getDisplayCountry(locale), code,
                if (util.getRegionCodeForCountryCode(code) == region) 0 else 1)
        }.sortedBy { it.mName }
        val groups = SparseArray<ArrayList<Country>>()
        countries.forEachIndexed { index, country ->
            country.mNum = index
            val group = groups[country.mCountryCode] ?: ArrayList<Country>().also { groups.put(country.mCountryCode, it) }
            group.add(country)
        }
        return Pair(countries, groups)
    }

    /** The region the user's locale names, else the one the device is in. */
    @JvmStatic
    fun getDefaultRegion(context: Context): String {
        val fromLocale = context.resources.configuration.locales.get(0)?.country
        if (!fromLocale.isNullOrEmpty()) return fromLocale.uppercase(Locale.US)
        return countryRegion(context)
    }

    /** A copy of the filter that the filter screen edits, so that the one it was given stays as it was until a result is sent. */
    fun copyFilter(model: FilterModel?): FilterModel? {
        model ?: return null
        val bytes = java.io.ByteArrayOutputStream()
        java.io.ObjectOutputStream(bytes).use { it.writeObject(model) }
        return java.io.ObjectInputStream(java.io.ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as FilterModel }
    }

    /**
     * A copy of [book] that can be changed without changing it (a delivery is split into one copy per
     * recipient), or null when the booking cannot be copied.
     */
    fun cloneBooking(book: Booking): Booking? = try {
        val bytes = java.io.ByteArrayOutputStream()
        java.io.ObjectOutputStream(bytes).use { it.writeObject(book) }
        java.io.ObjectInputStream(java.io.ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as Booking }
    } catch (e: java.io.IOException) {
        null
    }
}
