package unnamed

/** Reply of get_required_fields: which fields of the bank form the fleet asks for. */
data class RequiredFieldsResponse(val returnCode: Int = 0, val response: BankInfoDetail? = null)

/**
 * The bank form's rules: each flag marks a field required (and shown), the hide* flags hide one;
 * [bankInfo] lists the banks that the branch field may name; [legalToken] asks for a Stripe
 * account token made with [publishableKey].
 */
data class BankInfoDetail(
    val bankName: Boolean = false, val hideBankName: Boolean = false, val accountName: Boolean = false,
    val bankNumber: Boolean = false, val routingNumber: Boolean = false, val useIBAN: Boolean? = null,
    val useSortCode: Boolean = false, val sortCode: Boolean = false, val checkNumber: Boolean = false,
    val hideCheckNumber: Boolean = false, val ssn: Boolean = false, val hideSsn: Boolean = false,
    val birthDay: Boolean = false, val address: Boolean = false, val city: Boolean = false,
    val state: Boolean = false, val zipCode: Boolean = false, val driverIc: Boolean = false,
    val phone: Boolean = false, val email: Boolean = false, val verificationDocument: Boolean = false,
    val hideVerificationDocument: Boolean = false, val additionalDocument: Boolean = false,
    val showRelationship: Boolean? = null, val legalToken: Boolean = false, val publishableKey: String? = null,
    val bankInfo: List<Bank>? = null
) {
    data class Bank(val bankName: String? = null, val bankCode: String? = null)
}

/** Reply of check_stripe_ACHToken: the bank account on file and whether it is verified. */
data class BankingStatusResponse(val returnCode: Int = 0, val response: Status? = null) {
    data class Status(val isVerified: Boolean? = null, val bankInfo: BankInfoRecord? = null)
}

/** A bank account as the server keeps it (the names the save sends). */
data class BankInfoRecord(
    val legalToken: String? = null, val bankName: String? = null, val bankNumber: String? = null,
    val routingNumber: String? = null, val accountName: String? = null, val birthDay: String? = null,
    val address: String? = null, val city: String? = null, val zipCode: String? = null, val state: String? = null,
    val sortCode: String? = null, val ssn: String? = null, val checkNumber: String? = null,
    val verificationDocumentFront: String? = null, val verificationDocumentBack: String? = null,
    val additionalDocumentFront: String? = null, val additionalDocumentBack: String? = null,
    val driverIc: String? = null, val phone: String? = null, val email: String? = null,
    val beneficiaryIDIC: String? = null, val relationshipOtherName: String? = null,
    val bankRelationship: Int? = null, val isBankAccountOwner: Boolean? = null
)

/** Reply of update_bank_profile (return code 0 when the server could not be reached). */
data class BankingInfoResponse(val returnCode: Int = 0, val response: Details? = null) {
    data class Details(val message: String? = null, val isVerified: Boolean? = null, val bankInfo: BankInfoRecord? = null)
}

/** Reply of gateway_file_id: the file ids of the uploaded ID photos. */
data class DocumentFileIds(
    val documentFileId: String? = null, val documentFileIdBack: String? = null,
    val addlDocumentFileId: String? = null, val addlDocumentFileIdBack: String? = null
)
