package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Carries the generic type List<Notification2> so Gson can deserialize the list.
 */
class NotificationListTypeToken : TypeToken<List<Notification2>>() {}
