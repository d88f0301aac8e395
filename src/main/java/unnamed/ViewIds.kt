package unnamed

import global.taas.wez.driver.R

/**
 * Names for the view ids that screens look up, each the R.id of the same name, for example
 * `@JvmField val map = R.id.map`. The fields are static for Java callers (`ViewIds.map`) and plain
 * values for Kotlin ones, which use them in calls and `when` branches (no caller needs a constant).
 * Ids are added as the screens that use them are built (see REMAINING.md).
 */
object ViewIds {
    @JvmField val swipeTransactionHistory = R.id.swipeTransactionHistory
    @JvmField val rvTransactionHistory = R.id.rvTransactionHistory
    @JvmField val llProgress = R.id.llProgress
    @JvmField val tvNoTransaction = R.id.tvNoTransaction
    @JvmField val tvNoResultLM = R.id.tvNoResultLM
}
