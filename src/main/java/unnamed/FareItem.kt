package unnamed

import java.io.Serializable

/** One fare line offered by the fleet. */
class FareItem : Serializable
