package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Carries the ConfirmedResponse type (the reply of "getMyTrips") as a Gson TypeToken for deserialization.
 */
class DataTypeToken : TypeToken<ConfirmedResponse>() {}
