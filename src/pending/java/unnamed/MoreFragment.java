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
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import global.taas.wez.driver.R;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Screen listing the driver's menu entries; each entry's visibility depends on flags read from the
 * view model.
 */
public final class MoreFragment extends BaseAppFragment<MainViewModel> {
    /**
     * Holds views by id so repeated lookups skip findViewById; emptied in onDestroyView so no view
     * outlives its layout.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap();

    @Inject
    public MoreFragment() {
    }

    /**
     * Null or zero hides the badge; any positive count shows it. 8 is View.GONE and 0 is
     * View.VISIBLE.
     */
    public final void updateUnreadBadge(Integer num) {
        ImageView imageView = (ImageView) findViewCached(ViewIds.viewUnread);
        if (imageView != null) {
            imageView.setVisibility((num != null && num.intValue() > 0) ? 0 : 8);
        }
    }

    public static final void showDialogFor(MoreFragment more) {
        more.showActionDialog();
    }

    /**
     * While the profile is incomplete the warning is shown and its texts are refreshed; otherwise
     * it is hidden but still takes up its layout space.
     */
    public final void updateWarningVisibility() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        eq2.e(mainViewModel);
        if (!mainViewModel.isCompleteProfile()) {
            View findViewById = findViewCached(ViewIds.viewWarning);
            eq2.f(findViewById, "viewWarning");
            ViewExt.setVisible(findViewById);
            updateStatusTexts();
            return;
        }
        View findViewById2 = findViewCached(ViewIds.viewWarning);
        eq2.f(findViewById2, "viewWarning");
        ViewExt.setInvisible(findViewById2);
    }

    /**
     * Uses the default avatar as the error image. The listener returns false from both callbacks,
     * so the loader still applies its own result.
     */
    public final void loadAvatar(String str) {
        fu request = nu.v(getContext()).t(str).O();
        request.G(new AvatarRequestListener());
        request.E(R.drawable.avatar_default);
        request.m((CircleImageView) findViewCached(ViewIds.imgAvatar));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        eq2.g(view, "view");
        super.onViewCreated(view, bundle);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(ViewIds.ctlProfile);
        eq2.f(constraintLayout, "ctlProfile");
        // Each click handler re-reads the presenter on click rather than keeping the instance seen
        // here.
        final class OnProfileClick extends fq2 implements hp2 {
            public OnProfileClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                viewModel.openProfile();
            }
        }
        ViewExt.setOnUserClickListener(constraintLayout, new OnProfileClick());
        MainViewModel viewModel = (MainViewModel) getPresenter();
        eq2.e(viewModel);
        BankingConfig bankingConfig = viewModel.getBankingConfig();
        // A missing banking config counts as disabled.
        boolean bankingEnabled = bankingConfig != null && bankingConfig.getEnable();
        if (bankingEnabled) {
            TextView textView = (TextView) findViewCached(ViewIds.tvBanking);
            eq2.f(textView, "tvBanking");
            final class OnBankingClick extends fq2 implements hp2 {
                public OnBankingClick() {
                    super(1);
                }

                @Override
                public Object invoke(Object arg) {
                    invoke((View) arg);
                    return em2.a;
                }

                public final void invoke(View it) {
                    eq2.g(it, "it");
                    MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                    eq2.e(viewModel);
                    viewModel.openBanking();
                }
            }
            ViewExt.setOnUserClickListener(textView, new OnBankingClick());
            TextView textView2 = (TextView) findViewCached(ViewIds.tvBanking);
            eq2.f(textView2, "tvBanking");
            ViewExt.setVisible(textView2);
            View findViewById = findViewCached(ViewIds.lineBanking);
            eq2.f(findViewById, "lineBanking");
            ViewExt.setVisible(findViewById);
        } else {
            TextView textView3 = (TextView) findViewCached(ViewIds.tvBanking);
            eq2.f(textView3, "tvBanking");
            ViewExt.setInvisible(textView3);
            View findViewById2 = findViewCached(ViewIds.lineBanking);
            eq2.f(findViewById2, "lineBanking");
            ViewExt.setInvisible(findViewById2);
        }
        TextView textView4 = (TextView) findViewCached(ViewIds.imgSetting);
        eq2.f(textView4, "imgSetting");
        final class OnSettingClick extends fq2 implements hp2 {
            public OnSettingClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                viewModel.openSettings();
            }
        }
        ViewExt.setOnUserClickListener(textView4, new OnSettingClick());
        TextView textView5 = (TextView) findViewCached(ViewIds.imgWallet);
        eq2.f(textView5, "imgWallet");
        final class OnWalletClick extends fq2 implements hp2 {
            public OnWalletClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                // Wallet, referral and quests are gated on a complete profile; otherwise the
                // status dialog opens instead.
                if (!viewModel.isCompleteProfile()) {
                    MoreFragment.showDialogFor(MoreFragment.this);
                } else {
                    MainViewModel viewModel2 = (MainViewModel) MoreFragment.this.getPresenter();
                    eq2.e(viewModel2);
                    viewModel2.openWallet();
                }
            }
        }
        ViewExt.setOnUserClickListener(textView5, new OnWalletClick());
        TextView textView6 = (TextView) findViewCached(ViewIds.tvReferral);
        eq2.f(textView6, "tvReferral");
        final class OnReferralClick extends fq2 implements hp2 {
            public OnReferralClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                if (!viewModel.isCompleteProfile()) {
                    MoreFragment.showDialogFor(MoreFragment.this);
                } else {
                    MainViewModel viewModel2 = (MainViewModel) MoreFragment.this.getPresenter();
                    eq2.e(viewModel2);
                    viewModel2.openReferral();
                }
            }
        }
        ViewExt.setOnUserClickListener(textView6, new OnReferralClick());
        TextView textView7 = (TextView) findViewCached(ViewIds.tvNotification);
        eq2.f(textView7, "tvNotification");
        final class OnNotificationClick extends fq2 implements hp2 {
            public OnNotificationClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                viewModel.openNotifications();
            }
        }
        ViewExt.setOnUserClickListener(textView7, new OnNotificationClick());
        TextView textView8 = (TextView) findViewCached(ViewIds.tvAbout);
        eq2.f(textView8, "tvAbout");
        final class OnAboutClick extends fq2 implements hp2 {
            public OnAboutClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                viewModel.openAbout();
            }
        }
        ViewExt.setOnUserClickListener(textView8, new OnAboutClick());
        TextView textView9 = (TextView) findViewCached(ViewIds.tvEmergency);
        eq2.f(textView9, "tvEmergency");
        final class OnEmergencyClick extends fq2 implements hp2 {
            public OnEmergencyClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                viewModel.openEmergency();
            }
        }
        ViewExt.setOnUserClickListener(textView9, new OnEmergencyClick());
        TextView textView10 = (TextView) findViewCached(ViewIds.imvLocationAdvice);
        eq2.f(textView10, "imvLocationAdvice");
        final class OnLocationAdviceClick extends fq2 implements hp2 {
            public OnLocationAdviceClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel);
                viewModel.openLocationAdvice();
            }
        }
        ViewExt.setOnUserClickListener(textView10, new OnLocationAdviceClick());
        TextView textView11 = (TextView) findViewCached(ViewIds.tvSupport);
        eq2.f(textView11, "tvSupport");
        final class OnSupportClick extends fq2 implements hp2 {
            public OnSupportClick() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                invoke((View) arg);
                return em2.a;
            }

            public final void invoke(View it) {
                eq2.g(it, "it");
                MoreFragment fragment = MoreFragment.this;
                MainViewModel viewModel = (MainViewModel) fragment.getPresenter();
                eq2.e(viewModel);
                String supportUrl = viewModel.getSupportUrl();
                MainViewModel viewModel2 = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel2);
                String supportQuery = viewModel2.getSupportQuery();
                String title = MoreFragment.this.getString(R.string.help_centre);
                MainViewModel viewModel3 = (MainViewModel) MoreFragment.this.getPresenter();
                eq2.e(viewModel3);
                // The literal 16 is the default-argument mask passed to the generated helper, so
                // the null in that slot is replaced by its default.
                BaseAppFragment.openWebView$default(fragment, supportUrl, supportQuery, title,
                        viewModel3.isPromoActive(), null, true, 16, null);
            }
        }
        ViewExt.setOnUserClickListener(textView11, new OnSupportClick());
        MainViewModel viewModel2 = (MainViewModel) getPresenter();
        eq2.e(viewModel2);
        // Document entry is only shown and wired when this flag is set; otherwise it keeps its
        // layout state.
        if (viewModel2.isLocationEnabled()) {
            TextView textView12 = (TextView) findViewCached(ViewIds.tvDocument);
            eq2.f(textView12, "tvDocument");
            ViewExt.setVisible(textView12);
            View findViewById3 = findViewCached(ViewIds.lineDocument);
            eq2.f(findViewById3, "lineDocument");
            ViewExt.setVisible(findViewById3);
            TextView textView13 = (TextView) findViewCached(ViewIds.tvDocument);
            eq2.f(textView13, "tvDocument");
            final class OnDocumentClick extends fq2 implements hp2 {
                public OnDocumentClick() {
                    super(1);
                }

                @Override
                public Object invoke(Object arg) {
                    invoke((View) arg);
                    return em2.a;
                }

                public final void invoke(View it) {
                    eq2.g(it, "it");
                    MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                    eq2.e(viewModel);
                    viewModel.openDocuments();
                }
            }
            ViewExt.setOnUserClickListener(textView13, new OnDocumentClick());
        }
        MainViewModel viewModel3 = (MainViewModel) getPresenter();
        eq2.e(viewModel3);
        // Support is shown when either flag is set; the second is only read if the first is off.
        boolean supportShown = viewModel3.isScheduleEnabled();
        if (!supportShown) {
            MainViewModel viewModel4 = (MainViewModel) getPresenter();
            eq2.e(viewModel4);
            supportShown = viewModel4.isPromoActive();
        }
        // Support is never hidden here, only shown, so it keeps its layout visibility when both
        // flags are off.
        if (supportShown) {
            TextView textView14 = (TextView) findViewCached(ViewIds.tvSupport);
            eq2.f(textView14, "tvSupport");
            ViewExt.setVisible(textView14);
            View findViewById4 = findViewCached(ViewIds.lineSupport);
            eq2.f(findViewById4, "lineSupport");
            ViewExt.setVisible(findViewById4);
        }
        MainViewModel viewModel5 = (MainViewModel) getPresenter();
        eq2.e(viewModel5);
        ContactInfo contactInfo = viewModel5.getProfile();
        if (contactInfo != null) {
            CharSequence avatar = contactInfo.getAvatar();
            // Avatar path is relative and is appended to the server URL; an empty or null path
            // skips loading.
            if (!(avatar == null || avatar.length() == 0)) {
                MainViewModel viewModel6 = (MainViewModel) getPresenter();
                eq2.e(viewModel6);
                loadAvatar(viewModel6.getServerUrl() + contactInfo.getAvatar());
            }
            // A missing first or last name becomes the text "null" in the displayed name.
            setDriverName(contactInfo.getFirstName() + " " + contactInfo.getLastName());
        }
        updateRatingText();
        MainViewModel viewModel7 = (MainViewModel) getPresenter();
        eq2.e(viewModel7);
        if (viewModel7.isReferralEnabled()) {
            TextView textView15 = (TextView) findViewCached(ViewIds.tvReferral);
            eq2.f(textView15, "tvReferral");
            ViewExt.setVisible(textView15);
            View findViewById5 = findViewCached(ViewIds.lineReferral);
            eq2.f(findViewById5, "lineReferral");
            ViewExt.setVisible(findViewById5);
        } else {
            TextView textView16 = (TextView) findViewCached(ViewIds.tvReferral);
            eq2.f(textView16, "tvReferral");
            ViewExt.setInvisible(textView16);
            View findViewById6 = findViewCached(ViewIds.lineReferral);
            eq2.f(findViewById6, "lineReferral");
            ViewExt.setInvisible(findViewById6);
        }
        MainViewModel viewModel8 = (MainViewModel) getPresenter();
        eq2.e(viewModel8);
        BankInfo bankInfo = viewModel8.getBankInfo();
        // Without bank info the method stops here, so wallet, quests, emergency and the warning
        // are not updated in that case.
        if (bankInfo == null) {
            return;
        }
        MainViewModel viewModel9 = (MainViewModel) getPresenter();
        eq2.e(viewModel9);
        boolean walletShown = viewModel9.isWalletVisible();
        if (!walletShown) {
            Boolean enable = bankInfo.getEnable();
            // Falls back to the bank flag only when the wallet flag is off; a null bank flag fails
            // the assertion.
            eq2.e(enable);
            walletShown = enable;
        }
        if (walletShown) {
            TextView textView18 = (TextView) findViewCached(ViewIds.imgWallet);
            eq2.f(textView18, "imgWallet");
            ViewExt.setVisible(textView18);
            View findViewById8 = findViewCached(ViewIds.lineWallet);
            eq2.f(findViewById8, "lineWallet");
            ViewExt.setVisible(findViewById8);
        } else {
            TextView textView17 = (TextView) findViewCached(ViewIds.imgWallet);
            eq2.f(textView17, "imgWallet");
            ViewExt.setInvisible(textView17);
            View findViewById7 = findViewCached(ViewIds.lineWallet);
            eq2.f(findViewById7, "lineWallet");
            ViewExt.setInvisible(findViewById7);
        }
        MainViewModel viewModel10 = (MainViewModel) getPresenter();
        eq2.e(viewModel10);
        PricingRules.QuestsConfig questsConfig = viewModel10.getQuestsConfig();
        if (questsConfig != null) {
            boolean questsShown = false;
            // Quests show only when available for drivers and a non-empty URL is set; a null
            // config leaves the views untouched.
            if (questsConfig.getAvailableOnDrv()) {
                String urlOfDrv = questsConfig.getUrlOfDrv();
                questsShown = !(urlOfDrv == null || urlOfDrv.length() == 0);
            }
            if (questsShown) {
                ((TextView) findViewCached(ViewIds.tvQuests)).setText(getString(R.string.incentives));
                TextView textView20 = (TextView) findViewCached(ViewIds.tvQuests);
                eq2.f(textView20, "tvQuests");
                ViewExt.setVisible(textView20);
                View findViewById9 = findViewCached(ViewIds.lineQuests);
                eq2.f(findViewById9, "lineQuests");
                ViewExt.setVisible(findViewById9);
                android.widget.TextView textView21 = (android.widget.TextView) findViewCached(ViewIds.tvTagNew);
                eq2.f(textView21, "tvTagNew");
                ViewExt.setVisible(textView21);
                TextView textView19 = (TextView) findViewCached(ViewIds.tvQuests);
                eq2.f(textView19, "tvQuests");
                final class OnQuestsClick extends fq2 implements hp2 {
                    public OnQuestsClick() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object arg) {
                        invoke((View) arg);
                        return em2.a;
                    }

                    public final void invoke(View it) {
                        eq2.g(it, "it");
                        MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                        eq2.e(viewModel);
                        if (!viewModel.isCompleteProfile()) {
                            MoreFragment.showDialogFor(MoreFragment.this);
                        } else {
                            MoreFragment.this.startActivity(new Intent(MoreFragment.this.getActivity(), EventsActivity.class));
                        }
                    }
                }
                ViewExt.setOnUserClickListener(textView19, new OnQuestsClick());
            } else {
                View findViewById10 = findViewCached(ViewIds.lineQuests);
                eq2.f(findViewById10, "lineQuests");
                ViewExt.setInvisible(findViewById10);
                TextView textView22 = (TextView) findViewCached(ViewIds.tvQuests);
                eq2.f(textView22, "tvQuests");
                ViewExt.setInvisible(textView22);
                android.widget.TextView textView23 = (android.widget.TextView) findViewCached(ViewIds.tvTagNew);
                eq2.f(textView23, "tvTagNew");
                ViewExt.setInvisible(textView23);
            }
        }
        TextView textView24 = (TextView) findViewCached(ViewIds.tvEmergency);
        MainViewModel viewModel11 = (MainViewModel) getPresenter();
        eq2.e(viewModel11);
        int i = 0;
        // Emergency and its divider share one condition: 0 is visible and 8 is gone.
        textView24.setVisibility(viewModel11.isDriverAvailable() ? 0 : 8);
        View findViewById11 = findViewCached(ViewIds.lineEmergency);
        MainViewModel viewModel12 = (MainViewModel) getPresenter();
        eq2.e(viewModel12);
        if (!viewModel12.isDriverAvailable()) {
            i = 8;
        }
        findViewById11.setVisibility(i);
        updateWarningVisibility();
    }

    /**
     * Unknown status values match no branch and leave the texts as they were.
     */
    public final void updateStatusTexts() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        eq2.e(mainViewModel);
        String selectedZone = mainViewModel.getSelectedZone();
        // Switch on the status string by hash, as compiled from a string "when".
        int hashCode = selectedZone.hashCode();
        if (hashCode != -1402931637) {
            if (hashCode != -1347010958) {
                // The hash check is confirmed by equals, so colliding strings do not match.
                if (hashCode == -945377922 && selectedZone.equals("inComplete")) {
                    android.widget.TextView textView = (android.widget.TextView) findViewCached(ViewIds.tvTitle);
                    textView.setText(getString(R.string.almost_done));
                    android.widget.TextView textView2 = (android.widget.TextView) findViewCached(ViewIds.tvSubTitle);
                    textView2.setText(getString(R.string.finish_profile_tobe_driving));
                    android.widget.TextView textView3 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                    eq2.f(textView3, "tvAction");
                    ViewExt.setVisible(textView3);
                    android.widget.TextView textView4 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                    textView4.setText(getString(R.string.complete_application));
                    android.widget.TextView textView5 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                    eq2.f(textView5, "tvAction");
                    final class OnCompleteApplicationClick extends fq2 implements hp2 {
                        public OnCompleteApplicationClick() {
                            super(1);
                        }

                        @Override
                        public Object invoke(Object arg) {
                            invoke((View) arg);
                            return em2.a;
                        }

                        public final void invoke(View it) {
                            eq2.g(it, "it");
                            MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                            eq2.e(viewModel);
                            viewModel.openCompleteApplication();
                        }
                    }
                    ViewExt.setOnUserClickListener(textView5, new OnCompleteApplicationClick());
                }
            } else if (selectedZone.equals("inProgress")) {
                android.widget.TextView textView6 = (android.widget.TextView) findViewCached(ViewIds.tvTitle);
                textView6.setText(getString(R.string.miss_document));
                android.widget.TextView textView7 = (android.widget.TextView) findViewCached(ViewIds.tvSubTitle);
                textView7.setText(getString(R.string.description_miss_document));
                android.widget.TextView textView8 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                textView8.setText(getString(R.string.complete_application));
                android.widget.TextView textView9 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                eq2.f(textView9, "tvAction");
                ViewExt.setVisible(textView9);
                android.widget.TextView textView10 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
                eq2.f(textView10, "tvAction");
                final class OnMissingDocumentClick extends fq2 implements hp2 {
                    public OnMissingDocumentClick() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object arg) {
                        invoke((View) arg);
                        return em2.a;
                    }

                    public final void invoke(View it) {
                        eq2.g(it, "it");
                        MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                        eq2.e(viewModel);
                        viewModel.openCompleteApplication();
                    }
                }
                ViewExt.setOnUserClickListener(textView10, new OnMissingDocumentClick());
            }
        } else if (selectedZone.equals("completed")) {
            android.widget.TextView textView11 = (android.widget.TextView) findViewCached(ViewIds.tvTitle);
            textView11.setText(getString(R.string.app_in_review));
            android.widget.TextView textView12 = (android.widget.TextView) findViewCached(ViewIds.tvSubTitle);
            textView12.setText(getString(R.string.description_app_in_review));
            android.widget.TextView textView13 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
            eq2.f(textView13, "tvAction");
            ViewExt.setInvisible(textView13);
            android.widget.TextView textView14 = (android.widget.TextView) findViewCached(ViewIds.tvAction);
            eq2.f(textView14, "tvAction");
            // Replaces any earlier action handler so the hidden action does nothing if tapped.
            ViewExt.setOnUserClickListener(textView14, NoOpClickListener.INSTANCE);
        }
    }

    public final void setDriverName(String str) {
        ((TextView) findViewCached(ViewIds.tvDriverName)).setText(str);
    }

    public final void updateRatingText() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        eq2.e(mainViewModel);
        CharSequence ratingStars = mainViewModel.getRatingStars();
        // An empty rating hides the stars view.
        if (ratingStars.length() > 0) {
            ((TextView) findViewCached(ViewIds.tvStars)).setText(ratingStars);
            TextView textView = (TextView) findViewCached(ViewIds.tvStars);
            eq2.f(textView, "tvStars");
            ViewExt.setVisible(textView);
            return;
        }
        TextView textView2 = (TextView) findViewCached(ViewIds.tvStars);
        eq2.f(textView2, "tvStars");
        ViewExt.setInvisible(textView2);
    }

    public final void showActionDialog() {
        WarningProfileDialog warningProfileDialog = new WarningProfileDialog();
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        eq2.e(mainViewModel);
        // The dialog gets the same status string used for the banner texts.
        warningProfileDialog.setStatus(mainViewModel.getSelectedZone());
        MainViewModel mainViewModel2 = (MainViewModel) getPresenter();
        eq2.e(mainViewModel2);
        warningProfileDialog.setDate(mainViewModel2.getDate());
        final class OnDialogResult extends fq2 implements hp2 {
            public OnDialogResult() {
                super(1);
            }

            @Override
            public Object invoke(Object arg) {
                return invoke(((Number) arg).intValue());
            }

            // A result of 1 leads on to completing the application.
            public final Boolean invoke(int result) {
                if (result == 1) {
                    MainViewModel viewModel = (MainViewModel) MoreFragment.this.getPresenter();
                    eq2.e(viewModel);
                    viewModel.openCompleteApplication();
                }
                return Boolean.TRUE;
            }
        }
        warningProfileDialog.setCallback(new OnDialogResult());
        // An empty tag is used, so the dialog cannot be found later by tag.
        warningProfileDialog.show(getChildFragmentManager(), "");
    }

    @Subscribe
    public final void onAvatarUpdated(AvatarEvent.Response response) {
        eq2.g(response, "response");
        String avatar = response.getAvatar();
        // Flag 0 is Base64.DEFAULT. Undecodable image bytes yield null, which leaves the current
        // avatar in place.
        byte[] avatarBytes = Base64.decode(avatar, 0);
        Bitmap decodeStream = BitmapFactory.decodeStream(new ByteArrayInputStream(avatarBytes));
        if (decodeStream != null) {
            ((CircleImageView) findViewCached(ViewIds.imgAvatar)).setImageBitmap(decodeStream);
        }
    }

    @Subscribe
    public final void onNewInboxEvent(DeletedCountEvent deletedCountEvent) {
        eq2.g(deletedCountEvent, "newInboxEvent");
        updateUnreadBadge(deletedCountEvent.getCount());
    }

    public final void refreshState() {
        MainViewModel mainViewModel = (MainViewModel) getPresenter();
        // A missing view model clears the badge instead of failing.
        updateUnreadBadge(mainViewModel == null ? null : Integer.valueOf(mainViewModel.getOnlineMinutes()));
        updateWarningVisibility();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.more_frag;
    }

    // Looks a view up by id once and keeps it for later calls.
    public View findViewCached(int i) {
        View findViewById;
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view != null || (findViewById = getView()) == null) {
            return view;
        }
        View findViewById2 = findViewById.findViewById(i);
        if (findViewById2 == null) {
            return findViewById2;
        }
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
