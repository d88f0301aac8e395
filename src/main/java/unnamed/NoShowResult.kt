package unnamed

/**
 * Reply of the socket event "noShow".
 * No caller reads a field of it yet, so it declares none.
 */
class NoShowResult
