/*
 * Captures the generic List<EntryModel> type so Gson can deserialize it.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class EntryModelListTypeToken : TypeToken<List<EntryModel>>() {}
