/*
 * Dagger members injector for CreditWalletFragment; injectField is the static helper that writes a
 * CreditWalletBalance into the fragment's creditWalletBalance field.
 */
package unnamed;

import dagger.MembersInjector;

public final class DispatchMembersInjector implements MembersInjector<CreditWalletFragment> {
    @Override
    public void injectMembers(CreditWalletFragment dispatchHistoryFragment) {
    }

    public static void injectField(CreditWalletFragment instance, CreditWalletBalance creditWalletBalance) {
        instance.creditWalletBalance = creditWalletBalance;
    }
}
