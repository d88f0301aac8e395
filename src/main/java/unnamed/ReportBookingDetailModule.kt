package unnamed

import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import dagger.Module
import dagger.Provides

/** Gives the booking report the currency it was opened with (the "Currency" extra; null when none). */
@Module
object ReportBookingDetailModule {
    @Provides
    fun currency(activity: ReportBookingDetailActivity): String? = activity.intent.getStringExtra("Currency")
}
