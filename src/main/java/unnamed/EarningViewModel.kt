package unnamed

import javax.inject.Inject

/** The view model of the earnings detail: the report is handed over by the Reports page, nothing is fetched. */
class EarningViewModel @Inject constructor() : BaseViewModel()
