/*
 * Captures the generic ArrayList<DocumentModel> type so Gson can deserialize it.
 */
package unnamed

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class DocumentModelListTypeToken : TypeToken<ArrayList<DocumentModel>>() {}
