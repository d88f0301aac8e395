package com.ralvalix.driver.ui.server

import javax.inject.Inject
import unnamed.BaseViewModel

/**
 * The server screen's view model: the stored server (its name and index) and the choice of the
 * index. The code knows no list of servers, so the stored one is the only one offered.
 */
class ServerViewModel @Inject constructor() : BaseViewModel() {

    fun getServerName(): String? = repository.localSource.getServerName()

    fun getServerIndex(): Int = repository.localSource.getServerIndex()

    fun setServerIndex(index: Int) {
        repository.localSource.setServerIndex(index)
    }
}
