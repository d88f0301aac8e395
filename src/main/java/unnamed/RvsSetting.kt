package unnamed

import java.io.Serializable

/** The driver's reservation-offer settings: on or off, the chosen timeout, and the heat map. */
class RvsSetting : Serializable {
    var enabled: Boolean = false
    var timeout: Int = 0
    var heatMap: Boolean = false
}
