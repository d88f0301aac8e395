/*
 * Gson type token for reading the stored zone list as nullable strings.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ZoneListToken : TypeToken<List<out String?>?>()
