package unnamed

import java.io.Serializable

/** One of the driver's documents ("get_documents" reply); passed to DocumentDetailActivity. */
class DocumentModel : Serializable
