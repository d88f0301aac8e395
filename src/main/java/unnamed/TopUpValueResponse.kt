package unnamed

/**
 * Reply of GET {base}/api/setting/default_value_topup: the fleet's default top-up values.
 * No line reads its fields yet.
 */
class TopUpValueResponse
