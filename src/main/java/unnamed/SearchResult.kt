package unnamed

/** Outcome of a map search: an address ([SearchDetailResult]), a route ([RouteInfo]), a [RouteError] or a [MapError]. */
abstract class SearchResult

/** The address found for the searched position. */
class SearchDetailResult(val searchDetail: Address) : SearchResult()
