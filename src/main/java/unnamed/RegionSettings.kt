package unnamed

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Per-region driver settings: a map from a region key (lowercase, e.g. a language code or
 * "jordan") to its list of values, kept as JSON in the SharedPreferences file "region_settings".
 * [loadSettings] reads the stored map, [saveSettings] makes a map the current one and writes it
 * back, [regionMap] is the current map.
 */
object RegionSettings {

    private const val PREFS = "region_settings"
    private const val KEY = "regions"

    @Volatile
    private var prefs: SharedPreferences? = null

    @Volatile
    private var current: Map<String, List<String?>> = emptyMap()

    /** The map stored in the preferences of [context] (empty when none was saved). */
    @JvmStatic
    fun loadSettings(context: Context): Map<String, List<String?>> {
        val preferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = preferences
        val json = preferences.getString(KEY, null) ?: return emptyMap()
        return try {
            parse(JSONObject(json))
        } catch (e: org.json.JSONException) {
            AppLogger.log("RegionSettings", "stored region settings unreadable: ${e.message}")
            emptyMap()
        }
    }

    /**
     * Makes [settings] the current map (keys lowercased) and writes it to the preferences the last
     * [loadSettings] opened.
     */
    @JvmStatic
    fun saveSettings(settings: Map<String, List<String?>>) {
        val map = LinkedHashMap<String, List<String?>>()
        for ((key, values) in settings) map[key.lowercase()] = ArrayList(values)
        current = map
        val json = JSONObject()
        for ((key, values) in map) {
            val array = JSONArray()
            values.forEach { array.put(it ?: JSONObject.NULL) }
            json.put(key, array)
        }
        prefs?.edit()?.putString(KEY, json.toString())?.apply()
    }

    /** The current map, as the last [saveSettings] set it. */
    @JvmStatic
    fun regionMap(): Map<String, List<String?>> = current

    private fun parse(json: JSONObject): Map<String, List<String?>> {
        val map = LinkedHashMap<String, List<String?>>()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val array = json.optJSONArray(key) ?: continue
            val values = ArrayList<String?>(array.length())
            for (i in 0 until array.length()) {
                values.add(if (array.isNull(i)) null else array.optString(i))
            }
            map[key.lowercase()] = values
        }
        return map
    }
}
