package unnamed

import java.io.Serializable

/** One of the driver's documents ("get_documents" reply); passed to DocumentDetailActivity. */
class DocumentModel(
    var documentId: String? = null,
    var name: String? = null,
    var number: String? = null,
    var expiredDate: String? = null,
    var status: String? = null,
    var file: String? = null
) : Serializable
