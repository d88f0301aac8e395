package unnamed

import javax.inject.Inject

/** The booking's instructions: gives the host that relative image paths are read from. */
class NoteViewModel @Inject constructor() : BaseViewModel() {

    fun getBaseUrl(): String = repository.getBaseUrl()
}
