package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Carries the MyTripsData type as a Gson TypeToken for deserialization.
 */
class DataTypeToken : TypeToken<MyTripsData>() {}
