package unnamed

import com.google.gson.reflect.TypeToken

/**
 * Carries the generic type List<Notification> so Gson can deserialize the list.
 */
class NotificationListTypeToken : TypeToken<List<Notification>>() {}
