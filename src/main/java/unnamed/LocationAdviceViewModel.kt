package unnamed

import javax.inject.Inject

/** The location advice screen's view model: the screen only points at the device's settings. */
class LocationAdviceViewModel @Inject constructor() : BaseViewModel()
