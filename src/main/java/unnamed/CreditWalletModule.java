/*
 * Dagger module that gives the credit wallet screen its CreditWalletBalance, read from a
 * Serializable extra named "CreditWalletBalance" on CreditWalletActivity's launch intent. The
 * static provider forwards to one shared nested module instance.
 */
package unnamed;

import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity;

import dagger.Module;
import dagger.Provides;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Module
public abstract class CreditWalletModule {
    public static final CreditWalletBalanceModule balanceModule = new CreditWalletBalanceModule(null);

    @Provides
    public static final CreditWalletBalance provideCreditWalletBalance(CreditWalletActivity activity) {
        return balanceModule.provideBalance(activity);
    }

    @Module
    public static final class CreditWalletBalanceModule {
        public CreditWalletBalanceModule() {
        }

        @Provides
        public final CreditWalletBalance provideBalance(CreditWalletActivity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // Direct cast: a missing extra yields null, and a different type throws
            // ClassCastException.
            Serializable balance = activity.getIntent().getSerializableExtra("CreditWalletBalance");
            return (CreditWalletBalance) balance;
        }

        /**
         * Only delegates to the no-argument constructor.
         */
        public CreditWalletBalanceModule(DefaultConstructorMarker marker) {
            this();
        }
    }
}
