package unnamed

import java.io.Serializable

/** A promotion shown to the driver. */
class Promotion : Serializable
