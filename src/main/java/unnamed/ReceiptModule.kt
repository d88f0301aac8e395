/*
 * Dagger module that supplies the BookingFare the receipt detail screen receives as a serialized
 * intent extra.
 */
package unnamed

import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReceiptModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideReceipt(activity: ReceiptDetailActivity) : BookingFare {
            return activity.intent.getSerializableExtra("ReceiptIntent") as BookingFare
        }

    }

}
