/*
 * Gson type token that getServicesTypes uses to read the per-driver service-type list back from
 * JSON.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ServiceTypeListToken : TypeToken<List<out ServiceItem?>?>()
