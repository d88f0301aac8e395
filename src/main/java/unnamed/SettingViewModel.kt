package unnamed

import javax.inject.Inject

/** The settings screen's view model: what each setting row shows of the stored choices. */
class SettingViewModel @Inject constructor() : BaseViewModel() {

    val plateNumber: String?
        get() = repository.localSource.getPlateNumber()

    val ringtone: Int
        get() = repository.localSource.getRingtone()

    val shiftName: String?
        get() = repository.localSource.getShift()?.name
}
