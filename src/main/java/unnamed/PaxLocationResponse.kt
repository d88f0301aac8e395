package unnamed

/** Reply of /api/v3/heatmap_advance: where passengers wait in the asked map region, as [lng, lat] points. */
class PaxLocationResponse {
    var locations: List<List<Double>>? = null
}
