package unnamed

import javax.inject.Inject

/** The shift screen's view model: the driver's weekday shift as the store holds it. */
class ShiftViewModel @Inject constructor() : BaseViewModel() {

    fun getShift(): Shift = repository.localSource.getShift() ?: Shift()

    fun saveShift(shift: Shift) {
        repository.localSource.setShift(shift)
    }
}
