package com.ralvalix.driver.ui.schedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import unnamed.BaseViewModel
import unnamed.IntercityTrip
import unnamed.RouteItem
import javax.inject.Inject

/** One intercity route's schedule: its trips on the server, page by page. */
class ScheduleViewModel @Inject constructor() : BaseViewModel() {

    /** The trips of [route] ([PAGE_SIZE] a page), null when the server could not be asked. */
    fun getTrips(route: RouteItem, page: Int): LiveData<List<IntercityTrip>?> = liveData {
        val trips = apiCall { repository.getListTripsOfRoute(page, PAGE_SIZE, route.routeId ?: "", route.routeNumber) }
        if (trips == null) showError()
        emit(trips)
    }

    /** Whether [trip] is the driver's own (which the driver starts) rather than one to accept. */
    fun isOwnTrip(trip: IntercityTrip) = trip.driverId != null && trip.driverId == repository.getUserId()

    fun is24HourFormat() = repository.is24HourFormat()

    companion object {
        const val PAGE_SIZE = 20
    }
}
