package unnamed

/**
 * What the filter screen was opened with: the filter it edits ([currentSetting], the extra
 * "FilterModel") and its [mode] (1: the zones are edited from their summary, with Reset; any
 * other: the custom date view with Save).
 */
class MarketFilterViewModel(val mode: Int, val currentSetting: FilterModel?)
