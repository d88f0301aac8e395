package unnamed

/** Reply of GET {server}/api/setting/referral_social: the texts the driver shares the code with. */
class ReferralResponse {
    var socialMedia: SocialMedia? = null

    /** [sendReferralsCode] holds "[SCHEME_LINK]" where the referral link goes. */
    class SocialMedia {
        var sendReferralsCode: String? = null
        var sendReferralsCodeSubject: String? = null
    }
}
