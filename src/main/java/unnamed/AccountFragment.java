/*
 * Builds the driver's account menu in onViewCreated. It reads the MainViewModel presenter's flags,
 * profile, bank info and quest config, shows or hides each entry together with its divider, and
 * wires click handlers that ask the presenter again on every tap. Views are reached through
 * findViewCached, which keeps each view it finds in viewCache until onDestroyView clears it, so
 * lookups only succeed while the view exists. A profile banner follows the profile status, and
 * wallet, referral and quest taps open the status dialog instead while the profile is incomplete.
 * Otto events update the avatar and the unread badge, and reloadData refreshes the badge and
 * banner on demand.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralvalix.driver.ui.events.EventsActivity;
import com.qupworld.lib.ui.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import global.taas.wez.driver.R;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import javax.inject.Inject;

/**
 * Screen listing the driver's menu entries; each entry's visibility depends on flags read from the
 * view model.
 */
public final class AccountFragment extends BaseAppFragment<MainViewModel> {
    /**
     * Holds views by id so repeated lookups skip findViewById; emptied in onDestroyView so no view
     * outlives its layout.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * The injector creates the fragment through this empty constructor; all setup waits until
     * onViewCreated.
     */
    @Inject
    public AccountFragment() {
    }

    /**
     * Null or zero hides the badge; any positive count shows it. 8 is View.GONE and 0 is
     * View.VISIBLE.
     */
    public final void updateUnreadBadge(Integer num) {
        ImageView imageView = (ImageView) findViewCached(ViewIds.viewUnread);
        // Before the view exists, or after it is destroyed, the lookup gives null and the call
        // changes nothing.
        if (imageView != null) {
            imageView.setVisibility((num != null && num.intValue() > 0) ? 0 : 8);
        }
    }

    /**
     * Static entry that the wallet, referral and quest click handlers use to open the profile
     * status dialog on this fragment.
     */
    public static final void showDialogFor(AccountFragment more) {
        more.showActionDialog();
    }

    /**
     * While the profile is incomplete the warning is shown and its texts are refreshed; otherwise
     * it is hidden but still takes up its layout space.
     */
    public final void updateWarningVisibility() {
        // The presenter is asserted non-null, so calling this without one throws rather than
        // skipping the update.
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        if (!mainViewModel.isCompleteProfile()) {
            View findViewById = findViewCached(ViewIds.viewWarning);
            Intrinsics.checkNotNullExpressionValue(findViewById, "viewWarning");
            UtilsKt.setVisible(findViewById);
            // The texts are refreshed every time the warning is shown, so they follow the status
            // current at that moment rather than the status seen at view creation.
            updateStatusTexts();
            return;
        }
        View findViewById2 = findViewCached(ViewIds.viewWarning);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "viewWarning");
        UtilsKt.setInvisible(findViewById2);
    }

    /**
     * Uses the default avatar as the error image. The listener returns false from both callbacks,
     * so the loader still applies its own result.
     */
    public final void loadAvatar(String str) {
        // dontAnimate makes the loaded bitmap replace what is shown without a transition.
        RequestBuilder<Bitmap> request = Glide.with(requireContext()).asBitmap().load(str).dontAnimate();
        request.listener(new AvatarRequestListener());
        request.error(R.drawable.avatar_default);
        // Loads into the cached avatar view, so this must run while the view exists; later Otto
        // avatar events overwrite the result.
        request.into((CircleImageView) findViewCached(ViewIds.imgAvatar));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // super runs first, so the layout and base setup are in place before any cached lookup.
        super.onViewCreated(view, bundle);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(ViewIds.ctlProfile);
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "ctlProfile");
        // Each click handler re-reads the presenter on click rather than keeping the instance seen
        // here.
        final class OnProfileClick extends Lambda implements Function1 {
            /**
             * super(1) gives each handler an arity of one: the clicked view.
             */
            public OnProfileClick() {
                super(1);
            }

            /**
             * Unboxes the argument to a View and returns Unit, the shape setOnUserClickListener
             * expects from a one-argument function. The same shape repeats in every handler below.
             */
            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                viewModel.openProfile();
            }
        }
        // The profile entry is always wired and never hidden here.
        UtilsKt.setOnUserClickListener(constraintLayout, new OnProfileClick());
        MainViewModel viewModel = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel);
        BankingConfig bankingConfig = viewModel.getBankingConfig();
        // A missing banking config counts as disabled.
        boolean bankingEnabled = bankingConfig != null && bankingConfig.getEnable();
        // Example: a config with enable true shows and wires the entry and its divider. A null
        // config, or enable false, hides both and attaches no listener, so a hidden banking entry
        // does nothing.
        if (bankingEnabled) {
            TextView textView = (TextView) findViewCached(ViewIds.tvBanking);
            Intrinsics.checkNotNullExpressionValue(textView, "tvBanking");
            final class OnBankingClick extends Lambda implements Function1 {
                public OnBankingClick() {
                    super(1);
                }

                @Override
                public Object invoke(Object arg) {
                    invoke((View) arg);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                    Intrinsics.checkNotNull(viewModel);
                    viewModel.openBanking();
                }
            }
            UtilsKt.setOnUserClickListener(textView, new OnBankingClick());
            TextView textView2 = (TextView) findViewCached(ViewIds.tvBanking);
            Intrinsics.checkNotNullExpressionValue(textView2, "tvBanking");
            UtilsKt.setVisible(textView2);
            View findViewById = findViewCached(ViewIds.lineBanking);
            Intrinsics.checkNotNullExpressionValue(findViewById, "lineBanking");
            UtilsKt.setVisible(findViewById);
        } else {
            TextView textView3 = (TextView) findViewCached(ViewIds.tvBanking);
            Intrinsics.checkNotNullExpressionValue(textView3, "tvBanking");
            UtilsKt.setInvisible(textView3);
            View findViewById2 = findViewCached(ViewIds.lineBanking);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "lineBanking");
            UtilsKt.setInvisible(findViewById2);
        }
        // From here on, settings, wallet, referral, notifications, about, emergency, location
        // advice and support get their handlers whatever visibility is set for them later.
        TextView textView4 = (TextView) findViewCached(ViewIds.imgSetting);
        Intrinsics.checkNotNullExpressionValue(textView4, "imgSetting");
        final class OnSettingClick extends Lambda implements Function1 {
            public OnSettingClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                viewModel.openSettings();
            }
        }
        UtilsKt.setOnUserClickListener(textView4, new OnSettingClick());
        TextView textView5 = (TextView) findViewCached(ViewIds.imgWallet);
        Intrinsics.checkNotNullExpressionValue(textView5, "imgWallet");
        final class OnWalletClick extends Lambda implements Function1 {
            public OnWalletClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                // Wallet, referral and quests are gated on a complete profile; otherwise the
                // status dialog opens instead.
                if (!viewModel.isCompleteProfile()) {
                    // The dialog shows the current profile status; the wallet stays closed until
                    // the profile is complete.
                    AccountFragment.showDialogFor(AccountFragment.this);
                } else {
                    MainViewModel viewModel2 = (MainViewModel) AccountFragment.this.getPresenter();
                    Intrinsics.checkNotNull(viewModel2);
                    viewModel2.openWallet();
                }
            }
        }
        UtilsKt.setOnUserClickListener(textView5, new OnWalletClick());
        TextView textView6 = (TextView) findViewCached(ViewIds.tvReferral);
        Intrinsics.checkNotNullExpressionValue(textView6, "tvReferral");
        final class OnReferralClick extends Lambda implements Function1 {
            public OnReferralClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                if (!viewModel.isCompleteProfile()) {
                    AccountFragment.showDialogFor(AccountFragment.this);
                } else {
                    MainViewModel viewModel2 = (MainViewModel) AccountFragment.this.getPresenter();
                    Intrinsics.checkNotNull(viewModel2);
                    viewModel2.openReferral();
                }
            }
        }
        UtilsKt.setOnUserClickListener(textView6, new OnReferralClick());
        TextView textView7 = (TextView) findViewCached(ViewIds.tvNotification);
        Intrinsics.checkNotNullExpressionValue(textView7, "tvNotification");
        final class OnNotificationClick extends Lambda implements Function1 {
            public OnNotificationClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                viewModel.openNotifications();
            }
        }
        UtilsKt.setOnUserClickListener(textView7, new OnNotificationClick());
        TextView textView8 = (TextView) findViewCached(ViewIds.tvAbout);
        Intrinsics.checkNotNullExpressionValue(textView8, "tvAbout");
        final class OnAboutClick extends Lambda implements Function1 {
            public OnAboutClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                viewModel.openAbout();
            }
        }
        UtilsKt.setOnUserClickListener(textView8, new OnAboutClick());
        TextView textView9 = (TextView) findViewCached(ViewIds.tvEmergency);
        Intrinsics.checkNotNullExpressionValue(textView9, "tvEmergency");
        final class OnEmergencyClick extends Lambda implements Function1 {
            public OnEmergencyClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                viewModel.openEmergency();
            }
        }
        UtilsKt.setOnUserClickListener(textView9, new OnEmergencyClick());
        TextView textView10 = (TextView) findViewCached(ViewIds.imvLocationAdvice);
        Intrinsics.checkNotNullExpressionValue(textView10, "imvLocationAdvice");
        final class OnLocationAdviceClick extends Lambda implements Function1 {
            public OnLocationAdviceClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                viewModel.openLocationAdvice();
            }
        }
        UtilsKt.setOnUserClickListener(textView10, new OnLocationAdviceClick());
        TextView textView11 = (TextView) findViewCached(ViewIds.tvSupport);
        Intrinsics.checkNotNullExpressionValue(textView11, "tvSupport");
        final class OnSupportClick extends Lambda implements Function1 {
            public OnSupportClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                AccountFragment fragment = AccountFragment.this;
                MainViewModel viewModel = (MainViewModel) fragment.getPresenter();
                Intrinsics.checkNotNull(viewModel);
                // The URL and query come from the presenter and the title from help_centre.
                // openWebView receives all three on each tap, so changed values take effect
                // without rebuilding the view.
                String supportUrl = viewModel.getSupportUrl();
                MainViewModel viewModel2 = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel2);
                String supportQuery = viewModel2.getSupportQuery();
                String title = AccountFragment.this.getString(R.string.help_centre);
                MainViewModel viewModel3 = (MainViewModel) AccountFragment.this.getPresenter();
                Intrinsics.checkNotNull(viewModel3);
                // The literal 16 is the default-argument mask passed to the generated helper, so
                // the null in that slot is replaced by its default.
                fragment.openWebView(supportUrl, supportQuery, title);
            }
        }
        UtilsKt.setOnUserClickListener(textView11, new OnSupportClick());
        MainViewModel viewModel2 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel2);
        // Document entry is only shown and wired when this flag is set; otherwise it keeps its
        // layout state.
        if (viewModel2.isLocationEnabled()) {
            // Unlike banking, this entry is only ever shown and wired, never hidden, so with the
            // flag off it keeps the state the layout gives it.
            TextView textView12 = (TextView) findViewCached(ViewIds.tvDocument);
            Intrinsics.checkNotNullExpressionValue(textView12, "tvDocument");
            UtilsKt.setVisible(textView12);
            View findViewById3 = findViewCached(ViewIds.lineDocument);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "lineDocument");
            UtilsKt.setVisible(findViewById3);
            TextView textView13 = (TextView) findViewCached(ViewIds.tvDocument);
            Intrinsics.checkNotNullExpressionValue(textView13, "tvDocument");
            final class OnDocumentClick extends Lambda implements Function1 {
                public OnDocumentClick() {
                    super(1);
                }

                @Override
                public Object invoke(Object arg) {
                    invoke((View) arg);
                    return Unit.INSTANCE;
                }

                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                    Intrinsics.checkNotNull(viewModel);
                    viewModel.openDocuments();
                }
            }
            UtilsKt.setOnUserClickListener(textView13, new OnDocumentClick());
        }
        MainViewModel viewModel3 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel3);
        // Support is shown when either flag is set; the second is only read if the first is off.
        boolean supportShown = viewModel3.isScheduleEnabled();
        if (!supportShown) {
            MainViewModel viewModel4 = (MainViewModel) getPresenter();
            Intrinsics.checkNotNull(viewModel4);
            supportShown = viewModel4.isPromoActive();
        }
        // Support is never hidden here, only shown, so it keeps its layout visibility when both
        // flags are off.
        if (supportShown) {
            TextView textView14 = (TextView) findViewCached(ViewIds.tvSupport);
            Intrinsics.checkNotNullExpressionValue(textView14, "tvSupport");
            UtilsKt.setVisible(textView14);
            View findViewById4 = findViewCached(ViewIds.lineSupport);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "lineSupport");
            UtilsKt.setVisible(findViewById4);
        }
        MainViewModel viewModel5 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel5);
        // A null profile leaves both the avatar and the driver name as the layout had them.
        ContactInfo contactInfo = viewModel5.getProfile();
        if (contactInfo != null) {
            CharSequence avatar = contactInfo.getAvatar();
            // Avatar path is relative and is appended to the server URL; an empty or null path
            // skips loading.
            if (!(avatar == null || avatar.length() == 0)) {
                MainViewModel viewModel6 = (MainViewModel) getPresenter();
                Intrinsics.checkNotNull(viewModel6);
                // Example: a server URL S and an avatar path P load S followed directly by P, with
                // no separator added between them.
                loadAvatar(viewModel6.getServerUrl() + contactInfo.getAvatar());
            }
            // A missing first or last name becomes the text "null" in the displayed name.
            setDriverName(contactInfo.getFirstName() + " " + contactInfo.getLastName());
        }
        // The rating is set before the bank-info check, so it updates even when that check ends
        // the method early.
        updateRatingText();
        MainViewModel viewModel7 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel7);
        // Referral is always wired above, so here only its visibility and divider follow the flag;
        // a hidden referral entry still holds a handler.
        if (viewModel7.isReferralEnabled()) {
            TextView textView15 = (TextView) findViewCached(ViewIds.tvReferral);
            Intrinsics.checkNotNullExpressionValue(textView15, "tvReferral");
            UtilsKt.setVisible(textView15);
            View findViewById5 = findViewCached(ViewIds.lineReferral);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "lineReferral");
            UtilsKt.setVisible(findViewById5);
        } else {
            TextView textView16 = (TextView) findViewCached(ViewIds.tvReferral);
            Intrinsics.checkNotNullExpressionValue(textView16, "tvReferral");
            UtilsKt.setInvisible(textView16);
            View findViewById6 = findViewCached(ViewIds.lineReferral);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "lineReferral");
            UtilsKt.setInvisible(findViewById6);
        }
        MainViewModel viewModel8 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel8);
        // Everything below needs bank info, including the final banner update.
        BankInfo bankInfo = viewModel8.getBankInfo();
        // Without bank info the method stops here, so wallet, quests, emergency and the warning
        // are not updated in that case.
        if (bankInfo == null) {
            return;
        }
        MainViewModel viewModel9 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel9);
        // Example: wallet flag true shows the wallet whatever the bank flag says. Wallet flag
        // false with bank enable true also shows it. Both false hide the wallet and its divider.
        boolean walletShown = viewModel9.isWalletEnabled();
        if (!walletShown) {
            Boolean enable = bankInfo.getEnable();
            // Falls back to the bank flag only when the wallet flag is off; a null bank flag fails
            // the assertion.
            Intrinsics.checkNotNull(enable);
            walletShown = enable;
        }
        if (walletShown) {
            TextView textView18 = (TextView) findViewCached(ViewIds.imgWallet);
            Intrinsics.checkNotNullExpressionValue(textView18, "imgWallet");
            UtilsKt.setVisible(textView18);
            View findViewById8 = findViewCached(ViewIds.lineWallet);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "lineWallet");
            UtilsKt.setVisible(findViewById8);
        } else {
            TextView textView17 = (TextView) findViewCached(ViewIds.imgWallet);
            Intrinsics.checkNotNullExpressionValue(textView17, "imgWallet");
            UtilsKt.setInvisible(textView17);
            View findViewById7 = findViewCached(ViewIds.lineWallet);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "lineWallet");
            UtilsKt.setInvisible(findViewById7);
        }
        MainViewModel viewModel10 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel10);
        // The config is read once, so quest changes on the server show only after the view is
        // rebuilt.
        PricingRules.QuestsConfig questsConfig = viewModel10.getQuestsConfig();
        if (questsConfig != null) {
            boolean questsShown = false;
            // Quests show only when available for drivers and a non-empty URL is set; a null
            // config leaves the views untouched.
            if (questsConfig.getAvailableOnDrv()) {
                String urlOfDrv = questsConfig.getUrlOfDrv();
                // Example: availableOnDrv true with urlOfDrv empty or null hides quests.
                // availableOnDrv false hides them without reading the URL.
                questsShown = !(urlOfDrv == null || urlOfDrv.length() == 0);
            }
            if (questsShown) {
                ((TextView) findViewCached(ViewIds.tvQuests)).setText(getString(R.string.incentives));
                TextView textView20 = (TextView) findViewCached(ViewIds.tvQuests);
                Intrinsics.checkNotNullExpressionValue(textView20, "tvQuests");
                UtilsKt.setVisible(textView20);
                View findViewById9 = findViewCached(ViewIds.lineQuests);
                Intrinsics.checkNotNullExpressionValue(findViewById9, "lineQuests");
                UtilsKt.setVisible(findViewById9);
                android.widget.TextView textView21 = (android.widget.TextView) findViewCached(ViewIds.tvTagNew);
                Intrinsics.checkNotNullExpressionValue(textView21, "tvTagNew");
                // The new tag is shown and hidden together with the quests entry and its divider.
                UtilsKt.setVisible(textView21);
                TextView textView19 = (TextView) findViewCached(ViewIds.tvQuests);
                Intrinsics.checkNotNullExpressionValue(textView19, "tvQuests");
                final class OnQuestsClick extends Lambda implements Function1 {
                    public OnQuestsClick() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object arg) {
                        invoke((View) arg);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                        Intrinsics.checkNotNull(viewModel);
                        if (!viewModel.isCompleteProfile()) {
                            AccountFragment.showDialogFor(AccountFragment.this);
                        } else {
                            // With a complete profile this tap starts EventsActivity directly
                            // rather than going through the presenter like the other entries.
                            AccountFragment.this.startActivity(new Intent(AccountFragment.this.getActivity(), EventsActivity.class));
                        }
                    }
                }
                UtilsKt.setOnUserClickListener(textView19, new OnQuestsClick());
            } else {
                View findViewById10 = findViewCached(ViewIds.lineQuests);
                Intrinsics.checkNotNullExpressionValue(findViewById10, "lineQuests");
                UtilsKt.setInvisible(findViewById10);
                TextView textView22 = (TextView) findViewCached(ViewIds.tvQuests);
                Intrinsics.checkNotNullExpressionValue(textView22, "tvQuests");
                UtilsKt.setInvisible(textView22);
                android.widget.TextView textView23 = (android.widget.TextView) findViewCached(ViewIds.tvTagNew);
                Intrinsics.checkNotNullExpressionValue(textView23, "tvTagNew");
                UtilsKt.setInvisible(textView23);
            }
        }
        TextView textView24 = (TextView) findViewCached(ViewIds.tvEmergency);
        MainViewModel viewModel11 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel11);
        // i starts at 0 and becomes 8 only when the driver is not available, so the divider gets
        // the same visibility as the entry above.
        int i = 0;
        // Emergency and its divider share one condition: 0 is visible and 8 is gone.
        textView24.setVisibility(viewModel11.isDriverAvailable() ? 0 : 8);
        View findViewById11 = findViewCached(ViewIds.lineEmergency);
        MainViewModel viewModel12 = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(viewModel12);
        if (!viewModel12.isDriverAvailable()) {
            i = 8;
        }
        findViewById11.setVisibility(i);
        // The banner update comes last and, because of the bank-info return, runs only when bank
        // info exists; reloadData also calls it.
        updateWarningVisibility();
    }

    /**
     * Unknown status values match no branch and leave the texts as they were.
     */
    public final void updateStatusTexts() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        // The same status string decides both the banner texts here and the dialog in
        // showActionDialog.
        String selectedZone = mainViewModel.getProfileStatus();
        // Switch on the status string by hash, as compiled from a string "when".
        int hashCode = selectedZone.hashCode();
        // Each hash branch is confirmed by equals. For example, completed sets the review texts,
        // hides the action and gives it a no-op handler. inComplete and inProgress set their own
        // texts and show the action with a handler that opens the application.
        if (hashCode != -1402931637) {
            if (hashCode != -1347010958) {
                // The hash check is confirmed by equals, so colliding strings do not match.
                if (hashCode == -945377922 && selectedZone.equals("inComplete")) {
                    android.widget.TextView textView = (android.widget.TextView) findViewCached(ViewIds.tvTitle);
                    textView.setText(getString(R.string.almost_done));
                    android.widget.TextView textView2 = (android.widget.TextView) findViewCached(ViewIds.tvSubTitle);
                    textView2.setText(getString(R.string.finish_profile_tobe_driving));
                    android.widget.TextView textView3 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                    Intrinsics.checkNotNullExpressionValue(textView3, "tvAction");
                    UtilsKt.setVisible(textView3);
                    android.widget.TextView textView4 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                    textView4.setText(getString(R.string.complete_application));
                    android.widget.TextView textView5 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                    Intrinsics.checkNotNullExpressionValue(textView5, "tvAction");
                    final class OnCompleteApplicationClick extends Lambda implements Function1 {
                        public OnCompleteApplicationClick() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object arg) {
                            invoke((View) arg);
                            return Unit.INSTANCE;
                        }

                        public final void invoke(View it) {
                            Intrinsics.checkNotNullParameter(it, "it");
                            MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                            Intrinsics.checkNotNull(viewModel);
                            viewModel.openCompleteApplication();
                        }
                    }
                    // Each call sets the handler again, replacing the one from the last call.
                    UtilsKt.setOnUserClickListener(textView5, new OnCompleteApplicationClick());
                }
            } else if (selectedZone.equals("inProgress")) {
                android.widget.TextView textView6 = (android.widget.TextView) findViewCached(ViewIds.tvTitle);
                // inProgress also sets the action's text before making it visible, so the action
                // never shows with stale text.
                textView6.setText(getString(R.string.miss_document));
                android.widget.TextView textView7 = (android.widget.TextView) findViewCached(ViewIds.tvSubTitle);
                textView7.setText(getString(R.string.description_miss_document));
                android.widget.TextView textView8 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                textView8.setText(getString(R.string.complete_application));
                android.widget.TextView textView9 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                Intrinsics.checkNotNullExpressionValue(textView9, "tvAction");
                UtilsKt.setVisible(textView9);
                android.widget.TextView textView10 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                Intrinsics.checkNotNullExpressionValue(textView10, "tvAction");
                final class OnMissingDocumentClick extends Lambda implements Function1 {
                    public OnMissingDocumentClick() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object arg) {
                        invoke((View) arg);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                        Intrinsics.checkNotNull(viewModel);
                        viewModel.openCompleteApplication();
                    }
                }
                UtilsKt.setOnUserClickListener(textView10, new OnMissingDocumentClick());
            }
        } else if (selectedZone.equals("completed")) {
            android.widget.TextView textView11 = (android.widget.TextView) findViewCached(ViewIds.tvTitle);
            // The action is hidden here but stays in the layout, so its handler is also replaced.
            textView11.setText(getString(R.string.app_in_review));
            android.widget.TextView textView12 = (android.widget.TextView) findViewCached(ViewIds.tvSubTitle);
            textView12.setText(getString(R.string.description_app_in_review));
            android.widget.TextView textView13 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
            Intrinsics.checkNotNullExpressionValue(textView13, "tvAction");
            UtilsKt.setInvisible(textView13);
            android.widget.TextView textView14 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
            Intrinsics.checkNotNullExpressionValue(textView14, "tvAction");
            // Replaces any earlier action handler so the hidden action does nothing if tapped.
            UtilsKt.setOnUserClickListener(textView14, NoOpClickListener.INSTANCE);
        }
    }

    /**
     * Called from onViewCreated with the profile's first and last name joined by a space.
     */
    public final void setDriverName(String str) {
        ((TextView) findViewCached(ViewIds.tvDriverName)).setText(str);
    }

    public final void updateRatingText() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        // The presenter builds the stars text; an empty result hides the stars view rather than
        // showing a blank one.
        CharSequence ratingStars = mainViewModel.getRatingStars();
        // An empty rating hides the stars view.
        if (ratingStars.length() > 0) {
            ((TextView) findViewCached(ViewIds.tvStars)).setText(ratingStars);
            TextView textView = (TextView) findViewCached(ViewIds.tvStars);
            Intrinsics.checkNotNullExpressionValue(textView, "tvStars");
            UtilsKt.setVisible(textView);
            return;
        }
        TextView textView2 = (TextView) findViewCached(ViewIds.tvStars);
        Intrinsics.checkNotNullExpressionValue(textView2, "tvStars");
        UtilsKt.setInvisible(textView2);
    }

    public final void showActionDialog() {
        // A new dialog instance is built on each call, carrying the status current at that moment.
        WarningProfileDialog warningProfileDialog = new WarningProfileDialog();
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        Intrinsics.checkNotNull(mainViewModel);
        // The dialog gets the same status string used for the banner texts.
        warningProfileDialog.setProfileStatus(mainViewModel.getProfileStatus());
        final class OnDialogResult extends Lambda implements Function1 {
            public OnDialogResult() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                // Unboxes the Number result and calls the int version.
                return invoke(((Number) arg).intValue());
            }

            // A result of 1 leads on to completing the application.
            public final Boolean invoke(int result) {
                if (result == 1) {
                    MainViewModel viewModel = (MainViewModel) AccountFragment.this.getPresenter();
                    Intrinsics.checkNotNull(viewModel);
                    viewModel.openCompleteApplication();
                }
                // Every result returns TRUE to the dialog's listener, whether or not anything was
                // opened.
                return Boolean.TRUE;
            }
        }
        warningProfileDialog.setOnResultListener(new OnDialogResult());
        // An empty tag is used, so the dialog cannot be found later by tag.
        warningProfileDialog.show(getChildFragmentManager(), "");
    }

    @Subscribe
    public final void onAvatarUpdated(AvatarEvent.Response response) {
        Intrinsics.checkNotNullParameter(response, "response");
        String avatar = response.getAvatar();
        // Flag 0 is Base64.DEFAULT. Undecodable image bytes yield null, which leaves the current
        // avatar in place.
        byte[] avatarBytes = Base64.decode(avatar, 0);
        // Wrapping the decoded bytes in a stream lets BitmapFactory read them as an image.
        Bitmap decodeStream = BitmapFactory.decodeStream(new ByteArrayInputStream(avatarBytes));
        if (decodeStream != null) {
            ((CircleImageView) findViewCached(ViewIds.imgAvatar)).setImageBitmap(decodeStream);
        }
    }

    @Subscribe
    public final void onNewInboxEvent(DeletedCountEvent deletedCountEvent) {
        Intrinsics.checkNotNullParameter(deletedCountEvent, "newInboxEvent");
        updateUnreadBadge(deletedCountEvent.getCount());
    }

    /**
     * Refreshes the badge and banner without rebuilding the menu. Unlike the badge, the banner
     * update still asserts that a presenter exists.
     */
    public final void reloadData() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        // A missing view model clears the badge instead of failing.
        updateUnreadBadge(mainViewModel == null ? null : Integer.valueOf(mainViewModel.getUnreadCount()));
        updateWarningVisibility();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        // more_frag must hold every id looked up through findViewCached, or those lookups give
        // null.
        return R.layout.more_frag;
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findViewCached(int i) {
        View findViewById;
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        // A cached view is returned at once. With no root view yet, null is returned and nothing
        // is cached.
        if (view != null || (findViewById = getView()) == null) {
            return view;
        }
        View findViewById2 = findViewById.findViewById(i);
        // An id not found in the layout is not cached, so a later call searches again.
        if (findViewById2 == null) {
            return findViewById2;
        }
        // Only views actually found are stored, keyed by their id.
        map.put(Integer.valueOf(i), findViewById2);
        return findViewById2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so cached views from the destroyed layout are dropped.
        clearViewCache();
    }
}
