package unnamed

import java.security.MessageDigest
import org.json.JSONObject

/**
 * The bank-account form the driver fills in (BankInfoFragment copies its fields here before
 * submitting), plus the small request builders that go with the driver's account: the OAuth
 * client id and fallback secret, and the signature payload.
 */
class BankForm {
    var bankName: String? = null
    var accountName: String? = null
    var branchCode: String? = null
    var accountNumber: String? = null
    var sortCode: String? = null
    var checkNumber: String? = null
    var ssn: String? = null
    var nric: String? = null
    var birthDate: String? = null
    var address: String? = null
    var city: String? = null
    var state: String? = null
    var zipCode: String? = null
    var phone: String? = null
    var email: String? = null
    var firstName: String? = null
    var middleName: String? = null
    var lastName: String? = null
    var documentNumber: String? = null
    var isAccountOwner: Boolean = false
    var beneficiaryId: String? = null
    var relationship: Int = 0
    var otherRelationship: String? = null
    var legalToken: String? = null
    var documentFileId: String? = null
    var documentFileIdBack: String? = null
    var addlDocumentFileId: String? = null
    var addlDocumentFileIdBack: String? = null

    companion object {

        /** The OAuth client id of the driver app for a fleet: the fleet id itself. */
        @JvmStatic
        fun clientId(fleetId: String?): String = fleetId.orEmpty()

        /**
         * The client secret used when none is stored for the server: derived from the client id
         * (lower-case hex SHA-256 of its UTF-8 bytes), so the same client always sends the same
         * secret.
         */
        @JvmStatic
        fun clientSecret(clientId: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(clientId.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
        }

        /** The "addSignature" payload: the booking and the signature image as base64. */
        @JvmStatic
        fun buildSignature(base64: String, bookId: String): JSONObject =
            JSONObject().put("bookId", bookId).put("signature", base64)
    }
}
