package com.ralvalix.driver.model

/** One intercity route as the route screens take it: the route list's [unnamed.RouteItem]. */
typealias RouteModel = unnamed.RouteItem
