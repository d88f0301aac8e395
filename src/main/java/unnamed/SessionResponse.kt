package unnamed

/**
 * Reply of GET and POST {base}/api/v3/associate-dispatch (the driver's dispatch associates).
 * No line reads its fields yet.
 */
class SessionResponse
