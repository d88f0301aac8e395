package com.ralvalix.driver.ui.request_trip

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import unnamed.BaseViewModel
import unnamed.IntercityTrip
import unnamed.RouteItem
import javax.inject.Inject

/** Passengers' trip requests on one route: the route's trips that no driver has taken yet. */
class ListRequestsTripViewModel @Inject constructor() : BaseViewModel() {

    fun getRequests(route: RouteItem): LiveData<List<IntercityTrip>?> = liveData {
        val trips = apiCall { repository.getListTripsOfRoute(1, PAGE_SIZE, route.routeId ?: "", route.routeNumber) }
        if (trips == null) showError()
        emit(trips?.filter { it.driverId == null })
    }

    fun is24HourFormat() = repository.is24HourFormat()

    companion object {
        const val PAGE_SIZE = 50
    }
}
