package unnamed

import global.taas.wez.driver.R

/**
 * Names for the view ids that screens look up, each the R.id of the same name, for example
 * `@JvmField val map = R.id.map`. The fields are static for Java callers (`ViewIds.map`) and plain
 * values for Kotlin ones, which use them in calls and `when` branches (no caller needs a constant).
 * Ids are added as the screens that use them are built (see REMAINING.md).
 */
object ViewIds {
    @JvmField val swFeed = R.id.swFeed
    @JvmField val wvContent = R.id.wvContent
    @JvmField val imvImageDetail = R.id.imvImageDetail
    @JvmField val llImages = R.id.llImages
    @JvmField val ns_instruction = R.id.ns_instruction
    @JvmField val pbImageDetail = R.id.pbImageDetail
    @JvmField val tvInstruction = R.id.tvInstruction
    @JvmField val lvLocation = R.id.lvLocation
    @JvmField val edtDes = R.id.edtDes
    @JvmField val imgCleanDes = R.id.imgCleanDes
}
