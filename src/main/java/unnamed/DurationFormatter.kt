package unnamed

import android.content.Context
import global.taas.wez.driver.R

/** Durations as the driver reads them: "5 min", "1 h 20 min". */
object DurationFormatter {

    @JvmStatic
    fun formatDuration(minutes: Int, context: Context): String {
        val hours = minutes / 60
        return if (hours == 0) context.getString(R.string.duration_minutes, minutes)
        else context.getString(R.string.duration_hours_minutes, hours, minutes % 60)
    }
}
