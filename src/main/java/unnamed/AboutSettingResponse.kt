package unnamed

/** Reply of POST {base}/api/v3/about/get_content: the fleet's about page settings. */
class AboutSettingResponse {
    var returnCode: Int = 0
    var response: PricingRules.AboutInfo? = null
}
