package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for reading a per-user list of ServiceItem from JSON.
 */
class ServiceListToken : TypeToken<List<out ServiceItem?>?>()
