/*
 * Click handler that opens or closes the withdrawal destination sheet and retitles the host
 * fragment to match. Opening the sheet also reads the fragment's walletType and shows at most one
 * tick mark: the banking tick for 1, the credit wallet tick for 2, and no tick for any other
 * value. Every click ends by calling hideProgress on the fragment, whichever way the sheet moved.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import global.taas.wez.driver.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument Kotlin function object. The constructor passes arity 1 to Lambda, and the generic
 * invoke casts its argument to a View and returns Unit, so the handler fits click-listener helpers
 * that expect a Function1.
 */
public final class BottomSheetToggleListener extends Lambda implements Function1 {
    /**
     * The sheet whose state is both read and changed on each click. setupBottomSheet passes the
     * same instance it stores in the fragment's bottomSheetBehavior field.
     */
    public final BottomSheetBehavior<ConstraintLayout> behavior;
    public final WithdrawFragment fragment;

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        final BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior = this.behavior;
        // 3 is BottomSheetBehavior.STATE_EXPANDED. Every other state, including dragging, settling
        // or hidden, takes the expand branch.
        if (bottomSheetBehavior.getState() == 3) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            final WithdrawFragment withdrawFragment = this.fragment;
            String string = withdrawFragment.getString(R.string.transfer_account);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.transfer_account)");
            withdrawFragment.setActivityTitle(string);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            final WithdrawFragment withdrawFragment2 = this.fragment;
            String string2 = withdrawFragment2.getString(R.string.select_account);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.select_account)");
            withdrawFragment2.setActivityTitle(string2);
            // The tick marks the currently selected destination
            int walletType = WithdrawFragment.getWalletType(this.fragment);
            if (walletType == 1) {
                ImageView imvTickBanking = (ImageView) this.fragment.findCachedViewById(ViewIds.imvTickBanking);
                Intrinsics.checkNotNullExpressionValue(imvTickBanking, "imvTickBanking");
                ViewUtils.show(imvTickBanking);
                ImageView imvTickCreditWallet = (ImageView) this.fragment.findCachedViewById(ViewIds.imvTickCreditWallet);
                Intrinsics.checkNotNullExpressionValue(imvTickCreditWallet, "imvTickCreditWallet");
                ViewUtils.hide(imvTickCreditWallet);
            } else if (walletType != 2) {
                ImageView imvTickBanking2 = (ImageView) this.fragment.findCachedViewById(ViewIds.imvTickBanking);
                Intrinsics.checkNotNullExpressionValue(imvTickBanking2, "imvTickBanking");
                ViewUtils.hide(imvTickBanking2);
                ImageView imvTickCreditWallet2 = (ImageView) this.fragment.findCachedViewById(ViewIds.imvTickCreditWallet);
                Intrinsics.checkNotNullExpressionValue(imvTickCreditWallet2, "imvTickCreditWallet");
                ViewUtils.hide(imvTickCreditWallet2);
            } else {
                ImageView imvTickBanking3 = (ImageView) this.fragment.findCachedViewById(ViewIds.imvTickBanking);
                Intrinsics.checkNotNullExpressionValue(imvTickBanking3, "imvTickBanking");
                ViewUtils.hide(imvTickBanking3);
                ImageView imvTickCreditWallet3 = (ImageView) this.fragment.findCachedViewById(ViewIds.imvTickCreditWallet);
                Intrinsics.checkNotNullExpressionValue(imvTickCreditWallet3, "imvTickCreditWallet");
                ViewUtils.show(imvTickCreditWallet3);
            }
        }
        // This runs after both branches, so the progress indicator is hidden whether the sheet was
        // opened or closed.
        this.fragment.hideProgress();
    }

    /**
     * Both references are kept for the life of the listener. The fragment passes itself in, so the
     * listener can read walletType and look up views through the fragment's cache.
     */
    public BottomSheetToggleListener(BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior, WithdrawFragment withdrawFragment) {
        super(1);
        this.behavior = bottomSheetBehavior;
        this.fragment = withdrawFragment;
    }
}
