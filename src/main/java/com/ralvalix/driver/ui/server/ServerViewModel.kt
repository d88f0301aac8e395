package com.ralvalix.driver.ui.server

import androidx.lifecycle.MutableLiveData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.BaseViewModel
import unnamed.launchRequest

/**
 * The server screen's view model: the servers the app knows (the remote config's dispatch hosts and
 * the stored one) and the choice of one, which points the app at it.
 */
class ServerViewModel @Inject constructor() : BaseViewModel() {

    /** The servers offered, each once: the remote config's dispatch and dispatchv2, then the stored one. */
    val servers = MutableLiveData<List<String>>()

    fun loadServers() {
        val stored = getServerUrl()
        launchRequest(
            scope = CoroutineScope(Dispatchers.IO),
            request = { repository.remoteFetchByKey("wezfleet_d") },
            onSuccess = { servers.postValue(listOf(it.domain?.dispatch, it.domain?.dispatchv2, stored).offered()) },
            onError = { servers.postValue(listOf(stored).offered()) }
        )
    }

    private fun List<String?>.offered() = filterNotNull().filter { it.isNotEmpty() }.distinct()

    fun getServerName(): String? = repository.localSource.getServerName()

    fun getServerUrl(): String = repository.localSource.baseUrl()

    /** Stores the chosen server and its index, and drops the socket of the one before. */
    fun setServer(index: Int, url: String) {
        repository.localSource.setServerIndex(index)
        repository.localSource.setSelectedServer(url)
        repository.syncRemote()
    }
}
