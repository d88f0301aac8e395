/*
 * A Dagger module that gives the referral report screen its currency, read from the activity's
 * intent; a missing extra becomes an empty string.
 */
package unnamed

import com.ralvalix.driver.ui.referral.report.ReferralReportActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReferralReportModule {

    @Module
    companion object ReferralReportProvidersModule {

        /** The report's currency, the "Currency" extra of ReferralReportActivity.createIntent. */
        @JvmStatic
        @Provides
        fun provideCurrency(activity: ReferralReportActivity): String =
            activity.intent.getStringExtra("Currency") ?: ""
    }
}
