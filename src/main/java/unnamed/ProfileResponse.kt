package unnamed

/**
 * Reply of POST {base}/api/v3/payment/get_client_secret.
 * No line reads its fields yet.
 */
class ProfileResponse
