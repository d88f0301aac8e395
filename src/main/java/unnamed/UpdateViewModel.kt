package unnamed

import android.content.Intent
import javax.inject.Inject

/**
 * The update screen's view model: the extras UpdateActivity.createIntent puts (FROM, packageId,
 * whatIsNew). FROM is kept as given; the screen does nothing with it.
 */
class UpdateViewModel @Inject constructor() : BaseViewModel() {

    var from: Int = 0
        private set

    var packageId: String? = null
        private set

    var whatIsNew: List<String> = emptyList()
        private set

    fun readExtras(intent: Intent) {
        from = intent.getIntExtra("FROM", 0)
        packageId = intent.getStringExtra("packageId")
        whatIsNew = intent.getStringArrayListExtra("whatIsNew") ?: emptyList()
    }
}
