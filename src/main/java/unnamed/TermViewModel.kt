package unnamed

import javax.inject.Inject

/** The terms screen's view model: the terms text the store keeps (the termModel setting). */
class TermViewModel @Inject constructor() : BaseViewModel() {

    /** The stored terms text; null when none was stored. */
    fun getTerms(): String? = repository.localSource.getAdditionalInfoText()
}
