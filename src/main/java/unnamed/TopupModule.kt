/*
 * Supplies TopupActivity's graph with the CreditWalletBalance read from the "MinimumBalance"
 * intent extra.
 */
package unnamed

import com.ralvalix.driver.ui.topup.TopupActivity
import dagger.Module
import dagger.Provides

@Module
abstract class TopupModule {

    @Module
    companion object TopupProvidersModule {

        @JvmStatic
        @Provides
        fun provideCreditWalletBalance(activity: TopupActivity): CreditWalletBalance {
            // A missing extra yields null, which fails this non-null cast, so the activity must be
            // launched with the extra set.
            return activity.intent.getSerializableExtra(
                "MinimumBalance"
            ) as CreditWalletBalance
        }

    }

}
