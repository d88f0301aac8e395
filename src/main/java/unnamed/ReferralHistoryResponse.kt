package unnamed

/** Reply of POST {report}/api/v1/report/app-referral-history: one page of the referred users. */
class ReferralHistoryResponse {
    var total: Int = 0
    var list: List<ReferredUser>? = null

    class ReferredUser {
        var fullName: String? = null
        var phone: String? = null
        var createdDate: String? = null
    }
}
