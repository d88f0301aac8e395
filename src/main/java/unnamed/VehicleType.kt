package unnamed

import java.io.Serializable

/**
 * A vehicle type the driver may work under, with the per-type switches. Field names are the
 * Vehicle table's columns (ty is the type name).
 */
class VehicleType : Serializable {
    var ty: String? = null
    var di: String? = null
    var hidePaymentMethod: String? = null
    var hideDesRV: String? = null
    var hideDesOD: String? = null
    var travelMode: String? = null
    var carHailing: String? = null
    var maxPassengers: Int = 0
    var etaBeforeAccept: String? = null
    var etaAfterAccept: String? = null
    var marketplace: String? = null
    var intercity: String? = null
    var hp: String? = null
    var delivery: String? = null
    var bNb: String? = null
    var bLb: String? = null
    var food: String? = null
    var mart: String? = null
    var hideFareDuringStreetHailing: String? = null
    var hideFareInSoftwareChauffeur: String? = null
    var showSoftwareMeter: String? = null
    var viewOtherScreenWhileOnJob: String? = null
    var showNavigationLineOnMap: String? = null
    var streetSharing: String? = null
    var streetHailingName: String? = null
    var streetSharingName: String? = null
    var actualFare: String? = null
}
