package unnamed

import javax.inject.Inject
import org.json.JSONObject

/**
 * The licence plate screen's view model: the vehicles the server lets the driver work with, and
 * the choice of one, which the server must accept before it is stored as the driver's vehicle.
 */
class LicensePlateViewModel @Inject constructor() : BaseViewModel() {

    val plates = BookingLiveData<List<LicensePlate>>()

    /** Set to the chosen vehicle once the server accepted and the store holds it. */
    val chosen = BookingLiveData<VehicleInfo>()

    /** The vehicle the driver works with now, or null. */
    val vehicleId: String?
        get() = repository.getVehicle()?.vehicleId

    fun loadPlates() {
        showLoading()
        launchRequest(viewModelScope, { repository.remoteSource.getCars(JSONObject()) }, {
            hideLoading()
            plates.value = it
        }, { handleError(it) })
    }

    fun choose(plate: LicensePlate) {
        showLoading()
        networkBoundResource2(viewModelScope,
            fetch = { repository.setVehicle(plate.vehicleId ?: "") },
            success = { response ->
                if (response.returnCode == 200) {
                    val vehicle = VehicleInfo()
                    vehicle.vehicleId = plate.vehicleId
                    vehicle.plateNumber = plate.plateNumber
                    vehicle.type = plate.type
                    vehicle.vehicleNumber = plate.vehicleNumber
                    repository.saveVehicle(vehicle)
                }
            },
            load = { response ->
                if (response.returnCode == 200) {
                    hideLoading()
                    chosen.value = repository.getVehicle()
                } else {
                    showError()
                }
            },
            errorAction = { handleError(it) })
    }
}
