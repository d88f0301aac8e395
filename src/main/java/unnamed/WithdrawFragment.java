/*
 * Withdrawal screen that lets a driver move cash-wallet balance to a bank account or to the credit
 * wallet. onViewCreated fills the views from the injected balance data and wires the amount field,
 * the confirm button, the two destination rows and the sheet set up by setupBottomSheet. Choosing
 * a destination sets walletType, transferType and minimumAmount, collapses the sheet through
 * isHandlingBack and re-checks the input via updateConfirmButton. Confirming sends the amount,
 * currency and transferType to the view model, and its result LiveData feeds handleWithdrawError.
 * Views are found through findCachedViewById, and onDestroyView empties that cache.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity;
import com.qupworld.lib.ui.TextView;

import global.taas.wez.driver.R;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WithdrawFragment extends BaseAppFragment<WithdrawViewModel> {
    /**
     * The layout resource returned by getLayoutId.
     */
    public final int layoutId = R.layout.withdraw_frag;
    // 0 = nothing selected, 1 = bank account, 2 = credit wallet
    public int walletType;

    /**
     * The injected balance response. onViewCreated returns early when it is null, and
     * onActivityResult and selectBankTransfer assert that it is non-null.
     */
    @Inject
    @Nullable
    public WalletBalanceResponse withdrawData;
    /**
     * Stored by onViewCreated only after its null checks pass. Its balance fills the credit amount
     * label.
     */
    public CreditWalletBalance creditWallet;
    /**
     * Stored by onViewCreated. The selection methods read its bank and credit transfer settings
     * for their minimums.
     */
    public Wallets cashWallet;
    /**
     * Null until setupBottomSheet runs, which is why isHandlingBack checks it before reading the
     * state.
     */
    public BottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Sent with each withdraw request and posted in the ProgressEvent after success. It is empty
     * until a destination is chosen, but the confirm button stays disabled while walletType is 0.
     */
    public String transferType = "";
    public String currencyIso = "";
    /**
     * Upper bound for the amount in updateConfirmButton. It starts at Double.MAX_VALUE, so no cap
     * applies until onViewCreated replaces it with the cash wallet's available balance.
     */
    public Double availableBalance = Double.MAX_VALUE;
    /**
     * Stays 0 until a destination with a minimum is chosen; a destination with no minimum resets
     * it to 0.
     */
    public double minimumAmount;
    /**
     * Formatted minimum text shown in the amount hint and in the 487 alert. It is only updated
     * when the credit destination has a minimum.
     */
    public String minCredit = "";
    /**
     * Formatted minimum text shown in the amount hint and in the 486 alert. It is only updated
     * when the bank destination has a minimum.
     */
    public String minBank = "";
    /**
     * Written by showBankAccount. It decides whether selectBankTransfer selects the bank or starts
     * the account-activation flow.
     */
    public boolean bankVerified;
    /**
     * Maps a view id to the view found for it under the current root view.
     */
    public Map<Integer, View> viewCache;

    @Inject
    public WithdrawFragment() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Static accessor that lets BottomSheetToggleListener read walletType when it ticks the chosen
     * destination.
     */
    public static final int getWalletType(WithdrawFragment fragment) {
        return fragment.walletType;
    }

    /**
     * Returns true only when the sheet was expanded, after collapsing it. Otherwise it posts a
     * ProgressEvent and returns false. In both cases the title is reset to transfer_account. Both
     * selection methods and the collapsed-state callback also call it as a collapse-and-retitle
     * step, so those calls post the event whenever the sheet is not expanded.
     */
    @Override
    public boolean isHandlingBack() {
        BottomSheetBehavior<?> bottomSheetBehavior = this.bottomSheetBehavior;
        // 3 is STATE_EXPANDED. A sheet that is not set up yet counts as not expanded.
        boolean isSheetExpanded = bottomSheetBehavior != null && bottomSheetBehavior.getState() == 3;

        if (isSheetExpanded) {
            BottomSheetBehavior<?> bottomSheetBehavior2 = this.bottomSheetBehavior;
            if (bottomSheetBehavior2 != null) {
                bottomSheetBehavior2.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            getBus().post(new ProgressEvent(true, null, false));
        }

        String string = getString(R.string.transfer_account);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.transfer_account)");
        setActivityTitle(string);

        return isSheetExpanded;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code that selectBankTransfer's OpenBankingInfoCallback uses to start
        // BankingInfoActivity. Only a RESULT_OK reply that carries data is applied.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            // Builds the account from the returned extras, with a missing verification flag
            // counting as false. It is written into the cached response so a later
            // selectBankTransfer sees its account name.
            WalletBalanceResponse.BankAccount bankAccount = new WalletBalanceResponse.BankAccount();
            bankAccount.setVerified(data.getBooleanExtra("isBankVerified", false));
            bankAccount.setAccountName(data.getStringExtra("accName"));
            bankAccount.setBankNumber(data.getStringExtra("accNumber"));

            WalletBalanceResponse withdrawData = this.withdrawData;
            Intrinsics.checkNotNull(withdrawData);
            WalletBalanceResponse.Response response = withdrawData.getResponse();
            Intrinsics.checkNotNull(response);
            response.setBankAccount(bankAccount);

            // showBankAccount also refreshes bankVerified, so a verified account returned here
            // lets the next bank tap select the bank directly.
            showBankAccount(bankAccount);
            getBus().post(new ProgressEvent(true, null, false));
        }
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        String string = getString(R.string.transfer_account);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.transfer_account)");
        setActivityTitle(string);

        WalletBalanceResponse withdrawData = this.withdrawData;
        // If the response data, the credit wallet or the cash wallet is missing, the method
        // returns before the sheet is set up or any listener is attached. The screen then keeps
        // only its title.
        if (withdrawData == null) {
            return;
        }
        Intrinsics.checkNotNull(withdrawData);
        WalletBalanceResponse.Response response = withdrawData.getResponse();
        Intrinsics.checkNotNull(response);
        CreditWalletBalance creditWallet = response.getCreditWallet();
        if (creditWallet == null) {
            return;
        }
        this.creditWallet = creditWallet;

        WalletBalanceResponse withdrawData2 = this.withdrawData;
        Intrinsics.checkNotNull(withdrawData2);
        WalletBalanceResponse.Response response2 = withdrawData2.getResponse();
        Intrinsics.checkNotNull(response2);
        Wallets cashWallet = response2.getCashWallet();
        if (cashWallet == null) {
            return;
        }
        this.cashWallet = cashWallet;

        Intrinsics.checkNotNull(cashWallet);
        Wallets.CashWalletInfo cashWalletInfo = cashWallet.getCashWallet();
        String currencyISO = cashWalletInfo == null ? null : cashWalletInfo.getCurrencyISO();
        Intrinsics.checkNotNull(currencyISO);
        this.currencyIso = currencyISO;

        Wallets wallets = this.cashWallet;
        Intrinsics.checkNotNull(wallets);
        Wallets.CashWalletInfo cashWalletInfo2 = wallets.getCashWallet();
        // The amount cap now becomes the cash wallet's available balance rather than the
        // Double.MAX_VALUE default.
        this.availableBalance = cashWalletInfo2 != null ? cashWalletInfo2.getAvailableBalance() : null;

        WalletBalanceResponse withdrawData3 = this.withdrawData;
        Intrinsics.checkNotNull(withdrawData3);
        WalletBalanceResponse.Response response3 = withdrawData3.getResponse();
        Intrinsics.checkNotNull(response3);
        // Called before the destination rows become clickable, so bankVerified is already set when
        // the first tap reaches selectBankTransfer.
        showBankAccount(response3.getBankAccount());

        Wallets wallets2 = this.cashWallet;
        Intrinsics.checkNotNull(wallets2);
        Wallets.BankTransferSettings bankTransfer = wallets2.getBankTransfer();
        Intrinsics.checkNotNull(bankTransfer);
        Boolean enableWithdrawToBank = bankTransfer.getEnableWithdrawToBank();
        Intrinsics.checkNotNull(enableWithdrawToBank);

        // Each destination row is visible only when its enable flag in the cash wallet's settings
        // is true. Both flags are asserted non-null.
        if (enableWithdrawToBank.booleanValue()) {
            ConstraintLayout ctlBanking = (ConstraintLayout) findCachedViewById(ViewIds.ctlBanking);
            Intrinsics.checkNotNullExpressionValue(ctlBanking, "ctlBanking");
            ViewUtils.show(ctlBanking);
        } else {
            ConstraintLayout ctlBanking2 = (ConstraintLayout) findCachedViewById(ViewIds.ctlBanking);
            Intrinsics.checkNotNullExpressionValue(ctlBanking2, "ctlBanking");
            ViewUtils.hide(ctlBanking2);
        }

        Wallets wallets3 = this.cashWallet;
        Intrinsics.checkNotNull(wallets3);
        Wallets.CreditTransferSettings creditTransfer = wallets3.getCreditTransfer();
        Intrinsics.checkNotNull(creditTransfer);
        Boolean enableWithdrawToCredit = creditTransfer.getEnableWithdrawToCredit();
        Intrinsics.checkNotNull(enableWithdrawToCredit);

        if (enableWithdrawToCredit.booleanValue()) {
            ConstraintLayout ctlCreditWallet = (ConstraintLayout) findCachedViewById(ViewIds.ctlCreditWallet);
            Intrinsics.checkNotNullExpressionValue(ctlCreditWallet, "ctlCreditWallet");
            ViewUtils.show(ctlCreditWallet);
        } else {
            ConstraintLayout ctlCreditWallet2 = (ConstraintLayout) findCachedViewById(ViewIds.ctlCreditWallet);
            Intrinsics.checkNotNullExpressionValue(ctlCreditWallet2, "ctlCreditWallet");
            ViewUtils.hide(ctlCreditWallet2);
        }

        // The sheet is set up before the button is disabled. The button stays disabled until
        // updateConfirmButton accepts the typed amount.
        setupBottomSheet();
        ((TextView) findCachedViewById(ViewIds.btnConfirm)).setEnabled(false);

        AppCompatEditText edtAmount = (AppCompatEditText) findCachedViewById(ViewIds.edtAmount);
        Intrinsics.checkNotNullExpressionValue(edtAmount, "edtAmount");
        // Re-checks the confirm button on every text change, so the enabled state always reflects
        // the current text, destination and minimum.
        final class AmountChangedCallback extends Lambda implements Function1 {
            AmountChangedCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((String) o);
                return Unit.INSTANCE;
            }

            public final void invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                WithdrawFragment.this.updateConfirmButton();
            }
        }
        UtilsKt.setOnTextChangeListener(edtAmount, new AmountChangedCallback());

        TextView btnConfirm = (TextView) findCachedViewById(ViewIds.btnConfirm);
        Intrinsics.checkNotNullExpressionValue(btnConfirm, "btnConfirm");
        final class ConfirmClickCallback extends Lambda implements Function1 {
            ConfirmClickCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // Parsing here depends on updateConfirmButton having enabled the button only for
                // text that parsed within the minimum and the balance.
                double parseDouble = Double.parseDouble(String.valueOf(((AppCompatEditText) WithdrawFragment.this.findCachedViewById(ViewIds.edtAmount)).getText()));
                BaseViewModel presenter = WithdrawFragment.this.getPresenter();
                Intrinsics.checkNotNull(presenter);
                ((WithdrawViewModel) presenter).withdraw(parseDouble, WithdrawFragment.this.currencyIso, WithdrawFragment.this.transferType);
            }
        }
        UtilsKt.setOnUserClickListener(btnConfirm, new ConfirmClickCallback());

        ConstraintLayout ctlBanking3 = (ConstraintLayout) findCachedViewById(ViewIds.ctlBanking);
        Intrinsics.checkNotNullExpressionValue(ctlBanking3, "ctlBanking");
        // Tapping the banking row goes through selectBankTransfer, which either selects the bank
        // or starts the verification flow.
        final class BankingClickCallback extends Lambda implements Function1 {
            BankingClickCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                WithdrawFragment.this.selectBankTransfer();
            }
        }
        UtilsKt.setOnUserClickListener(ctlBanking3, new BankingClickCallback());

        ConstraintLayout ctlCreditWallet3 = (ConstraintLayout) findCachedViewById(ViewIds.ctlCreditWallet);
        Intrinsics.checkNotNullExpressionValue(ctlCreditWallet3, "ctlCreditWallet");
        // Tapping the credit wallet row selects it directly, with no verification step.
        final class CreditWalletClickCallback extends Lambda implements Function1 {
            CreditWalletClickCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke((View) o);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                WithdrawFragment.this.selectCreditTransfer();
            }
        }
        UtilsKt.setOnUserClickListener(ctlCreditWallet3, new CreditWalletClickCallback());

        TextView tvCreditAmount = (TextView) findCachedViewById(ViewIds.tvCreditAmount);
        CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
        CreditWalletBalance creditWalletBalance = this.creditWallet;
        Intrinsics.checkNotNull(creditWalletBalance);
        BonusValue creditWallet2 = creditWalletBalance.getCreditWallet();
        Intrinsics.checkNotNull(creditWallet2);
        String currencyISO2 = creditWallet2.getCurrencyISO();
        CreditWalletBalance creditWalletBalance2 = this.creditWallet;
        Intrinsics.checkNotNull(creditWalletBalance2);
        BonusValue creditWallet3 = creditWalletBalance2.getCreditWallet();
        Intrinsics.checkNotNull(creditWallet3);
        // The credit wallet's balance is formatted with the credit wallet's own currency, not with
        // currencyIso from the cash wallet.
        tvCreditAmount.setText(currencyFormatter.format(currencyISO2, creditWallet3.getValue()));

        BaseViewModel presenter2 = getPresenter();
        Intrinsics.checkNotNull(presenter2);
        BookingLiveData result = ((WithdrawViewModel) presenter2).getResult();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        // The observer is tied to the view lifecycle, so results stop arriving once the view is
        // destroyed.
        result.observe(viewLifecycleOwner, new Observer() {
            public void onChanged(Object obj) {
                WithdrawFragment.onResultChanged(WithdrawFragment.this, (WithdrawResult) obj);
            }
        });
    }

    /**
     * Static bridge from the LiveData observer into handleWithdrawError.
     */
    public static final void onResultChanged(WithdrawFragment this$0, WithdrawResult withdrawResult) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.handleWithdrawError(withdrawResult);
    }

    /**
     * The button is enabled only when the text is not empty, is not a lone ".", a destination is
     * chosen, and the parsed value lies between minimumAmount and availableBalance, both ends
     * included. Example: with a minimum of 10 and a balance of 50, "5" disables, "10" and "50"
     * enable, and "50.01" disables. The tests short-circuit, so the text is parsed only after the
     * empty, "." and walletType checks pass.
     */
    public final void updateConfirmButton() {
        String valueOf = String.valueOf(((AppCompatEditText) findCachedViewById(ViewIds.edtAmount)).getText());
        TextView textView = (TextView) findCachedViewById(ViewIds.btnConfirm);
        boolean z = true;
        boolean z2 = !(valueOf.length() > 0) || Intrinsics.areEqual(valueOf, ".") || this.walletType == 0 || Double.parseDouble(valueOf) < this.minimumAmount || Double.parseDouble(valueOf) > this.availableBalance;
        if (z2) {
            z = false;
        }
        textView.setEnabled(z);
    }

    /**
     * A null result does nothing. 200 posts a ProgressEvent that carries transferType and finishes
     * the hosting activity. Codes 484 to 490 each show their own alert, and any other code shows
     * the message that ReturnCodeMapper returns for it.
     */
    public final void handleWithdrawError(WithdrawResult withdrawResult) {
        if (withdrawResult == null) {
            return;
        }
        int returnCode = withdrawResult.getReturnCode();
        if (returnCode == 200) {
            getBus().post(new ProgressEvent(true, this.transferType, false));
            requireActivity().finish();
            return;
        }
        if (returnCode == 488) {
            FragmentActivity requireActivity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            ViewUtils.showAlertRes(requireActivity, R.string.error_withdraw_max, false);
            return;
        }
        if (returnCode == 489) {
            // 489 and 490 both format maxPerDay from the result with the result's currency. They
            // differ only in the string resource that wraps the amount.
            CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
            WithdrawResult.Details response = withdrawResult.getResponse();
            Intrinsics.checkNotNull(response);
            String currencyISO = response.getCurrencyISO();
            WithdrawResult.Details response2 = withdrawResult.getResponse();
            Intrinsics.checkNotNull(response2);
            Double maxPerDay = response2.getMaxPerDay();
            Intrinsics.checkNotNull(maxPerDay);
            String format = currencyFormatter.format(currencyISO, maxPerDay);
            FragmentActivity requireActivity2 = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
            String string = getString(R.string.error_withdraw_max_per_day, format);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.error…ithdraw_max_per_day, max)");
            ViewUtilsKt.showAlert(requireActivity2, string, false);
            return;
        }
        if (returnCode == 490) {
            CurrencyFormatter currencyFormatter2 = CurrencyFormatter.INSTANCE;
            WithdrawResult.Details response3 = withdrawResult.getResponse();
            Intrinsics.checkNotNull(response3);
            String currencyISO2 = response3.getCurrencyISO();
            WithdrawResult.Details response4 = withdrawResult.getResponse();
            Intrinsics.checkNotNull(response4);
            Double maxPerDay2 = response4.getMaxPerDay();
            Intrinsics.checkNotNull(maxPerDay2);
            String format2 = currencyFormatter2.format(currencyISO2, maxPerDay2);
            FragmentActivity requireActivity3 = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity3, "requireActivity()");
            String string2 = getString(R.string.error_transfer_max_per_day, format2);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.error…ransfer_max_per_day, max)");
            ViewUtilsKt.showAlert(requireActivity3, string2, false);
            return;
        }
        switch (returnCode) {
            case 484:
                FragmentActivity requireActivity4 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity4, "requireActivity()");
                ViewUtils.showAlertRes(requireActivity4, R.string.error_bank_not_active, false);
                return;
            case 485:
                FragmentActivity requireActivity5 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity5, "requireActivity()");
                ViewUtils.showAlertRes(requireActivity5, R.string.error_has_pending, false);
                return;
            case 486:
                FragmentActivity requireActivity6 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity6, "requireActivity()");
                // 486 and 487 show the minimum text captured when the bank or credit destination
                // was chosen. It is empty if that destination never had a minimum.
                String string3 = getString(R.string.error_withdraw_min, this.minBank);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(R.string.error_withdraw_min, minBank)");
                ViewUtilsKt.showAlert(requireActivity6, string3, false);
                return;
            case 487:
                FragmentActivity requireActivity7 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity7, "requireActivity()");
                String string4 = getString(R.string.error_transfer_min, this.minCredit);
                Intrinsics.checkNotNullExpressionValue(string4, "getString(R.string.error_transfer_min, minCredit)");
                ViewUtilsKt.showAlert(requireActivity7, string4, false);
                return;
            default:
                FragmentActivity requireActivity8 = requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity8, "requireActivity()");
                ViewUtils.showAlertRes(requireActivity8, ReturnCodeMapper.getMessage(withdrawResult.getReturnCode()), false);
                return;
        }
    }

    /**
     * A null account, or a null verification flag, leaves bankVerified false.
     */
    public final void showBankAccount(WalletBalanceResponse.BankAccount bankAccount) {
        Boolean isVerified;
        this.bankVerified = (bankAccount == null || (isVerified = bankAccount.isVerified()) == null) ? false : isVerified.booleanValue();
        if (bankAccount != null) {
            String bankNumber = bankAccount.getBankNumber();
            CharSequence accountName = bankAccount.getAccountName();
            boolean z = true;
            // The name label is only written when the name is non-empty, so otherwise it keeps
            // whatever text it already had.
            if (!(accountName == null || accountName.length() == 0)) {
                ((TextView) findCachedViewById(ViewIds.tvBankAcc)).setText(bankAccount.getAccountName());
            }
            TextView tvBankNum = (TextView) findCachedViewById(ViewIds.tvBankNum);
            Intrinsics.checkNotNullExpressionValue(tvBankNum, "tvBankNum");
            // The number label is shown first and hidden again below when the number is null or
            // empty.
            ViewUtils.show(tvBankNum);
            if (bankNumber != null && bankNumber.length() != 0) {
                z = false;
            }
            if (!z) {
                if (bankNumber.length() <= 4) {
                    ((TextView) findCachedViewById(ViewIds.tvBankNum)).setText(bankNumber);
                } else {
                    // Longer account numbers show only their last four digits
                    TextView textView = (TextView) findCachedViewById(ViewIds.tvBankNum);
                    // For "12345678" the substring from 4 to 8 is "5678", so the label reads "
                    // *5678". A number such as "1234" is shown whole.
                    String substring = bankNumber.substring(bankNumber.length() - 4, bankNumber.length());
                    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
                    textView.setText(Intrinsics.stringPlus(" *", substring));
                }
            } else {
                TextView tvBankNum2 = (TextView) findCachedViewById(ViewIds.tvBankNum);
                Intrinsics.checkNotNullExpressionValue(tvBankNum2, "tvBankNum");
                ViewUtils.hide(tvBankNum2);
            }
        } else {
            TextView tvBankNum3 = (TextView) findCachedViewById(ViewIds.tvBankNum);
            Intrinsics.checkNotNullExpressionValue(tvBankNum3, "tvBankNum");
            ViewUtils.hide(tvBankNum3);
        }
    }

    /**
     * Only a verified bank account becomes the selected destination. Otherwise the method shows
     * either an alert or an offer to set up an account.
     */
    public final void selectBankTransfer() {
        if (this.bankVerified) {
            this.walletType = 1;
            this.transferType = "bankAccount";
            // Collapses the sheet and resets the title before the destination labels change.
            isHandlingBack();
            ((ImageView) findCachedViewById(ViewIds.imvToWallet)).setImageResource(R.drawable.ic_banking);
            ((TextView) findCachedViewById(ViewIds.tvCreditWallet)).setText(getString(R.string.bank_acc));
            Wallets wallets = this.cashWallet;
            Intrinsics.checkNotNull(wallets);
            Wallets.BankTransferSettings bankTransfer = wallets.getBankTransfer();
            BonusValue minimum = bankTransfer == null ? null : bankTransfer.getMinimum();
            // Without a configured minimum no minimum applies; minBank keeps whatever was set
            // earlier.
            this.minimumAmount = 0;
            if (minimum != null) {
                this.minBank = CurrencyFormatter.INSTANCE.format(minimum.getCurrencyISO(), minimum.getValue());
                this.minimumAmount = minimum.getValue();
            }
            ((AppCompatEditText) findCachedViewById(ViewIds.edtAmount)).setHint(getString(R.string.amount_min_x, this.minBank));
            updateConfirmButton();
            return;
        }
        // Unverified path. The decision uses the driver settings from the view model and the
        // account name in the cached response.
        BaseViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        Config.AppSettings driverSettings = ((WithdrawViewModel) presenter).getDriverSettings();
        WalletBalanceResponse withdrawData = this.withdrawData;
        Intrinsics.checkNotNull(withdrawData);
        WalletBalanceResponse.Response response = withdrawData.getResponse();
        Intrinsics.checkNotNull(response);
        WalletBalanceResponse.BankAccount bankAccount2 = response.getBankAccount();
        // Missing driver settings count as not allowed to update banking details.
        boolean allowDrvUpdateBanking = driverSettings == null ? false : driverSettings.getAllowDrvUpdateBanking();
        CharSequence accountName = bankAccount2 != null ? bankAccount2.getAccountName() : null;
        // The driver is offered to set up a bank account only when allowed and none is on file yet
        if (!allowDrvUpdateBanking || (accountName != null && accountName.length() != 0)) {
            // The alert is shown when updates are not allowed or an account name already exists.
            // With no activity attached, nothing happens.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ViewUtils.showAlertRes(activity, R.string.error_bank_not_active, false);
            return;
        }
        FragmentActivity activity2 = getActivity();
        if (activity2 == null) {
            return;
        }
        // Starts BankingInfoActivity with request code 102, whose result onActivityResult turns
        // back into the stored bank account.
        final class OpenBankingInfoCallback extends Lambda implements Function0 {
            OpenBankingInfoCallback() {
                super(0);
            }

            @Override
            public Object invoke() {
                openBankingInfo();
                return Unit.INSTANCE;
            }

            public final void openBankingInfo() {
                WithdrawFragment.this.startActivityForResult(new Intent(WithdrawFragment.this.getContext(), BankingInfoActivity.class), 102);
            }
        }
        // The options dialog runs OpenBankingInfoCallback from its action. Its text comes from
        // confirm_active_bank_account, with active_now and cancel as the button labels.
        ViewUtils.showBottomOptionsRes(activity2, R.string.confirm_active_bank_account, new DialogConfig(0, Integer.valueOf(R.string.active_now), null, null, Integer.valueOf(R.string.cancel), null, null, null, false), null, new OpenBankingInfoCallback());
    }

    /**
     * Unlike the bank path, the credit wallet needs no verification and is always selected.
     */
    public final void selectCreditTransfer() {
        this.walletType = 2;
        this.transferType = "creditWallet";
        isHandlingBack();
        ((ImageView) findCachedViewById(ViewIds.imvToWallet)).setImageResource(R.drawable.ic_to_wallet);
        ((TextView) findCachedViewById(ViewIds.tvCreditWallet)).setText(getString(R.string.credit_wallet));
        Wallets wallets = this.cashWallet;
        Intrinsics.checkNotNull(wallets);
        Wallets.CreditTransferSettings creditTransfer = wallets.getCreditTransfer();
        BonusValue minimum = creditTransfer == null ? null : creditTransfer.getMinimum();
        // The minimum drops to 0 when the credit settings have no minimum. minCredit then keeps
        // its previous text for the hint.
        this.minimumAmount = 0;
        if (minimum != null) {
            this.minCredit = CurrencyFormatter.INSTANCE.format(minimum.getCurrencyISO(), minimum.getValue());
            this.minimumAmount = minimum.getValue();
        }
        ((AppCompatEditText) findCachedViewById(ViewIds.edtAmount)).setHint(getString(R.string.amount_min_x, this.minCredit));
        updateConfirmButton();
    }

    /**
     * Attaches a BottomSheetBehavior to the account panel and stores it for isHandlingBack.
     * Tapping the destination icon toggles the sheet through BottomSheetToggleListener, and the
     * state callback reacts when the sheet collapses.
     */
    public final void setupBottomSheet() {
        BottomSheetBehavior from = BottomSheetBehavior.from((ConstraintLayout) findCachedViewById(ViewIds.ctlAccount));
        Intrinsics.checkNotNullExpressionValue(from, "from(ctlAccount)");
        this.bottomSheetBehavior = from;

        ImageView imvToWallet = (ImageView) findCachedViewById(ViewIds.imvToWallet);
        Intrinsics.checkNotNullExpressionValue(imvToWallet, "imvToWallet");
        UtilsKt.setOnUserClickListener(imvToWallet, new BottomSheetToggleListener(from, this));

        final class SheetStateCallback extends Lambda implements Function1 {
            SheetStateCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                invoke(((Number) o).intValue());
                return Unit.INSTANCE;
            }

            public final void invoke(int state) {
                // 4 is STATE_COLLAPSED. isHandlingBack runs with the sheet already collapsed, so
                // it posts the ProgressEvent and resets the title. Any Throwable it throws is
                // swallowed here.
                if (state == 4) {
                    try {
                        WithdrawFragment.this.isHandlingBack();
                    } catch (Throwable unused) {
                    }
                }
            }
        }
        UtilsKt.setBottomSheetListener(from, null, new SheetStateCallback());
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * A cached view is returned directly. On a miss the view is found under the current root and
     * then cached. Null is returned when there is no root view or the id is not found, and nulls
     * are not cached, so a later call tries again.
     */
    public View findCachedViewById(int resId) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(resId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(resId);
            if (view == null) {
                return null;
            }
            map.put(Integer.valueOf(resId), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared once the view is destroyed, so a recreated view never receives
        // views from the old hierarchy.
        clearViewCache();
    }
}
