/*
 * Maps one step from the banner dialog to a MainActivity action: -3 shows the profile warning, -2
 * rebinds the dialog to this banner, 0 cancels the pending request and schedules a refresh.
 */
package com.ralvalix.driver.ui.main

import unnamed.Banner

/**
 * Handles a step from the banner dialog: -3, -2, 0, or an offset
 * by which the shown banner moves.
 */
class BannerSelectAction(
    private val activity: MainActivity,
    private val url: String,
    private val banner: Banner,
    private val banners: List<Banner>,
    private val imageUrl: String
) : ((Int) -> Boolean) {
    override fun invoke(step: Int): Boolean {
        when (step) {
            -3 -> activity.showProfileWarningDialog()
            -2 -> activity.bannerDialog?.bindBanner(this.url, this.banner, this.banners.size, this.banners.indexOf(banner))
            0 -> activity.run {
                cancelBannerRequest()
                scheduleBannerRefresh()
            }
            else -> activity.run {
                // Any other step is an offset, so an index of 2 and a step of -1 shows the banner
                // at 1.
                bannerIndex += step
                showBannerAt(
                    bannerIndex,
                    this@BannerSelectAction.banners,
                    this@BannerSelectAction.imageUrl
                )
            }
        }
        return true
    }
}
