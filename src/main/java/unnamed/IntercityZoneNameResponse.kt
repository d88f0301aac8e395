package unnamed

/**
 * Reply of GET {base}/api/v3/intercity/getzonebygeo: the zone at a position.
 * No line reads its fields yet.
 */
class IntercityZoneNameResponse
