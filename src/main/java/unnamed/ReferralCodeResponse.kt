package unnamed

/**
 * Reply of POST {base}/api/v3/referral/edit_code: the driver's new code; on a refusal the view model
 * builds one from the error's code ("CodeAlreadyExists", "CodeUpdatedAlready").
 */
class ReferralCodeResponse(var code: String? = null)
