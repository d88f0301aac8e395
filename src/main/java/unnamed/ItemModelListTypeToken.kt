/*
 * Captures the generic ArrayList<ItemModel> type so Gson can deserialize it.
 */
package unnamed

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class ItemModelListTypeToken : TypeToken<ArrayList<ItemModel>>() {}
