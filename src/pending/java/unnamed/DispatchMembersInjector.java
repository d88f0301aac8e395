package unnamed;

import dagger.MembersInjector;

public final class DispatchMembersInjector implements MembersInjector<DispatchHistoryFragment> {
    /**
     * Empty: no fields are injected here; callers set creditWalletBalance through injectField.
     */
    @Override
    public void injectMembers(DispatchHistoryFragment dispatchHistoryFragment) {
    }

    /**
     * Assigns the field directly, with no null check.
     */
    public static void injectField(DispatchHistoryFragment instance, CreditWalletBalance creditWalletBalance) {
        instance.creditWalletBalance = creditWalletBalance;
    }
}
