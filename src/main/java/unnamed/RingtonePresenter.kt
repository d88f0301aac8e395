package unnamed

import javax.inject.Inject

/** The job-alert sound screen's view model: the sound number stored for the driver. */
class RingtonePresenter @Inject constructor() : BaseViewModel() {

    fun getRingtone(): Int = repository.localSource.getRingtone()

    fun saveRingtone(sound: Int) {
        repository.localSource.setRingtone(sound)
    }
}
