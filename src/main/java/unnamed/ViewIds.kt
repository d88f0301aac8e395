package unnamed

import global.taas.wez.driver.R

/**
 * Names for the view ids that screens look up, each the R.id of the same name, for example
 * `@JvmField val map = R.id.map`. The fields are static for Java callers (`ViewIds.map`) and plain
 * values for Kotlin ones, which use them in calls and `when` branches (no caller needs a constant).
 * Ids are added as the screens that use them are built (see REMAINING.md).
 */
object ViewIds {
    // about and job-alert sound screens
    @JvmField val header = R.id.header
    @JvmField val wvAbout = R.id.wvAbout
    @JvmField val tvWebSite = R.id.tvWebSite
    @JvmField val scContainerAbout = R.id.scContainerAbout
    @JvmField val tvVersion = R.id.tvVersion
    @JvmField val tvReadTerm = R.id.tvReadTerm
    @JvmField val tvIfYou = R.id.tvIfYou
    @JvmField val rdgSounds = R.id.rdgSounds
    @JvmField val rbSound1 = R.id.rbSound1
    @JvmField val rbSound2 = R.id.rbSound2
    @JvmField val rbSound3 = R.id.rbSound3
    @JvmField val rbSound4 = R.id.rbSound4
    @JvmField val rbSound5 = R.id.rbSound5
    @JvmField val rbSound6 = R.id.rbSound6
    @JvmField val rbSound7 = R.id.rbSound7
    @JvmField val rbSound8 = R.id.rbSound8
    @JvmField val rbSound9 = R.id.rbSound9
    @JvmField val rbSound10 = R.id.rbSound10
    @JvmField val rbSound11 = R.id.rbSound11
}
