package unnamed

import javax.inject.Inject

/** The e-wallet's page needs nothing from the store or the server: the top-up finishes the payment. */
class ThirdPartyViewModel @Inject constructor() : BaseViewModel()
