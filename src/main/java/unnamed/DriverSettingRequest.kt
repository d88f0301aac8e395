package unnamed

import java.util.HashMap

/**
 * Sends the setting arguments to the remote status-setting update and returns its result.
 */
internal suspend fun BooksViewModel.driverSettingRequest(arguments: HashMap<String, Any>) =
    repository.remoteSource.updateStatusSetting(arguments)
