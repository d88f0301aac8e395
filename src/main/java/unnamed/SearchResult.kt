package unnamed

/** Outcome of a map search (reverse geocoding): [SearchDetailResult] or [MapError]. */
abstract class SearchResult

/** The address found for the searched position. */
class SearchDetailResult(val searchDetail: Address) : SearchResult()
