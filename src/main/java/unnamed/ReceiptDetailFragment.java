/*
 * Shows a completed booking's receipt from the injected BookingFare. onViewCreated fills the main
 * receipt through bindFareDetails, turns the total-fee area into a bottom sheet whose subtotal
 * breakdown bindBasicFares fills, and subscribes to the presenter's send and report events. The
 * sheet's state drives the activity title and the mail menu item, and isHandlingBack collapses the
 * sheet on back. Dialogs for service lists and for mailing the receipt are built on demand and
 * wired to the small handler classes. All view lookups go through findViewCached, whose map is
 * emptied in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.RequestBuilder;
import de.hdodenhof.circleimageview.CircleImageView;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ReceiptDetailFragment extends BaseAppFragment<DeliveryDetailViewModel> {

    /**
     * Set by injection. When it is still null at onViewCreated the activity is finished and
     * nothing is bound, so every other method that dereferences it relies on that check or on its
     * own null guard.
     */
    @Inject
    public BookingFare receipt;

    /**
     * Assigned only in onViewCreated from the cdlTotalFee view. isHandlingBack and the sheet
     * listeners read it without a null check, so they are valid only after that assignment.
     */
    public BottomSheetBehavior<?> behavior;
    /**
     * Captured in onCreateOptionsMenu. isHandlingBack and the subtotal click call checkNotNull on
     * it, so both throw if the options menu has not been created yet.
     */
    public MenuItem mailItem;
    public final int layoutRes;
    /**
     * Lookup cache keyed by view id. findViewCached fills it lazily and it is emptied when the
     * view is destroyed.
     */
    public Map<Integer, View> viewCache;

    /**
     * Injectable constructor. layoutRes is fixed to receipt_detail_frag and is what getLayoutId
     * returns.
     */
    @Inject
    public ReceiptDetailFragment() {
        this.layoutRes = R.layout.receipt_detail_frag;
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * Returns true only when the sheet was expanded, after requesting a collapse, so the caller
     * can treat back as consumed. In every case it restores the details title and shows the mail
     * action, which is why SheetStateListener can reuse it as the collapsed reset. Example:
     * STATE_EXPANDED requests a collapse and returns true, while STATE_COLLAPSED only resets the
     * title and returns false.
     */
    @Override
    public boolean isHandlingBack() {
        boolean expanded;
        // Only STATE_EXPANDED counts. A sheet that is dragging or settling towards expanded
        // returns false and is not collapsed.
        if (this.behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            expanded = true;
        } else {
            expanded = false;
        }

        if (expanded) {
            this.behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        String title = this.getString(R.string.details);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.details)");
        this.setActivityTitle(title);
        MenuItem item = this.mailItem;
        Intrinsics.checkNotNull(item);
        item.setVisible(true);
        return expanded;
    }

    @Override
    public int getLayoutId() {
        return this.layoutRes;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.action_mail, menu);
        // mailItem is taken from the menu just inflated. findItem returns null if that menu lacks
        // actionMail, and the later checkNotNull calls would then throw.
        this.mailItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every item other than actionMail finishes the host activity. The method returns true for all
     * items, so a selection is never left for other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == R.id.actionMail) {
            this.showSendMailDialog();
        } else {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        return true;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // This is requested before the receipt check, so the menu is asked for even when the
        // activity is about to finish.
        this.setHasOptionsMenu(true);
        // Without a receipt nothing is bound and no listeners or observers are set, so behavior
        // stays null.
        if (this.receipt == null) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }

        } else {
            // bindFareDetails runs first. The fare-mode branch below may later overwrite tvTotal,
            // so this order decides which total is shown.
            this.bindFareDetails();
            // The sheet wraps cdlTotalFee. BottomSheetBehavior.from throws
            // IllegalArgumentException if that view's layout params do not carry a
            // BottomSheetBehavior.
            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(this.findViewCached(ViewIds.cdlTotalFee));
            Intrinsics.checkNotNullExpressionValue(sheetBehavior, "from(cdlTotalFee)");
            this.behavior = sheetBehavior;
            ImageView imvSubTotal = (ImageView) this.findViewCached(ViewIds.imvSubTotal);
            Intrinsics.checkNotNullExpressionValue(imvSubTotal, "imvSubTotal");

            // Toggles the subtotal sheet and switches the title and mail action accordingly.
            final class SubTotalClickListener extends Lambda implements Function1 {
                SubTotalClickListener() {
                    super(1);
                }

                /**
                 * The untyped invoke casts its argument to View, so passing anything else throws
                 * ClassCastException. It returns Unit to satisfy Function1.
                 */
                @Override
                public Object invoke(Object o) {
                    this.invoke((View) o);
                    return Unit.INSTANCE;
                }

                /**
                 * Any state other than expanded, such as collapsed or hidden, is treated as closed
                 * and gets expanded. The subtotal title, visible navigation and hidden mail item
                 * are applied on every click, including a click that collapses the sheet.
                 * Restoring them on collapse is left to SheetStateListener.
                 */
                public final void invoke(View it) {
                    Intrinsics.checkNotNullParameter(it, "it");
                    ReceiptDetailFragment fragment = ReceiptDetailFragment.this;
                    fragment.behavior.setState(fragment.behavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                            ? BottomSheetBehavior.STATE_COLLAPSED
                            : BottomSheetBehavior.STATE_EXPANDED);
                    String title = fragment.getString(R.string.subtotal);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.subtotal)");
                    fragment.setActivityTitle(title);
                    fragment.setNavigationVisible(true);
                    MenuItem item = fragment.mailItem;
                    Intrinsics.checkNotNull(item);
                    item.setVisible(false);
                }
            }

            // Restores the details state once the sheet is collapsed.
            final class SheetStateListener extends Lambda implements Function1 {
                SheetStateListener() {
                    super(1);
                }

                @Override
                public Object invoke(Object o) {
                    // The state arrives boxed and is unboxed through Number, so any numeric
                    // wrapper is accepted.
                    this.invoke(((Number) o).intValue());
                    return Unit.INSTANCE;
                }

                /**
                 * Only STATE_COLLAPSED triggers the reset. Any Throwable from isHandlingBack, such
                 * as a NullPointerException from checkNotNull on a missing mailItem, is discarded
                 * rather than propagated out of the sheet callback.
                 */
                public final void invoke(int state) {
                    if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                        try {
                            ReceiptDetailFragment.this.isHandlingBack();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }

            UtilsKt.setOnUserClickListener(imvSubTotal, new SubTotalClickListener());
            BottomSheetBehavior<?> currentBehavior = this.behavior;
            // behavior was set from a checked non-null value above, so this guard cannot fire
            // here. If it did, it would throw UninitializedPropertyAccessException naming the
            // field.
            if (currentBehavior == null) {
                Intrinsics.throwUninitializedPropertyAccessException("behavior");
                throw null;
            }

            UtilsKt.setBottomSheetListener(currentBehavior, null, new SheetStateListener());
            // bindBasicFares fills the subtotal breakdown inside the sheet and attaches the
            // additional-services click. It would do nothing only for a null receipt, which was
            // ruled out above.
            this.bindBasicFares();
            DeliveryDetailViewModel fareModePresenter = this.getPresenter();
            Intrinsics.checkNotNull(fareModePresenter);
            // In fare mode 1 the cst_fare block is made visible and tvTotal shows the gross
            // earning instead of the total set by bindFareDetails. A missing gross earning is
            // shown as zero: when getGrossEarning() returns null, 0.0 is formatted with the
            // receipt's currency. The presenter is checked non-null here, so a missing presenter
            // throws before either branch runs.
            if (fareModePresenter.getFareMode() == 1) {
                String currencyISO = null;
                BookingFare currencyFare = this.receipt;
                if (currencyFare != null) {
                    currencyISO = currencyFare.getCurrencyISO();
                }

                ConstraintLayout cstFare = (ConstraintLayout) this.findViewCached(ViewIds.cst_fare);
                Intrinsics.checkNotNullExpressionValue(cstFare, "cst_fare");
                // cst_fare is made visible only here. Outside fare mode 1 its visibility is left
                // as it was.
                UtilsKt.setVisible(cstFare);
                TextView tvTotal = (TextView) this.findViewCached(ViewIds.tvTotal);
                Intrinsics.checkNotNull(tvTotal);
                CurrencyFormatter formatter = CurrencyFormatter.INSTANCE;
                BookingFare earningFare = this.receipt;
                double grossEarningValue = 0.0;
                if (earningFare != null) {
                    Double grossEarning = earningFare.getGrossEarning();
                    if (grossEarning != null) {
                        grossEarningValue = grossEarning;
                    }
                }

                tvTotal.setText(formatter.format(currencyISO, grossEarningValue));
            }

            DeliveryDetailViewModel presenter = this.getPresenter();
            BookingLiveData liveData;
            LifecycleOwner owner;
            if (presenter != null) {
                liveData = presenter.getSendReceiptSuccess();
                if (liveData != null) {
                    // Observers are registered against getViewLifecycleOwner rather than the
                    // fragment, which ties each registration to this view instance. That matters
                    // because onViewCreated runs again for every new view.
                    owner = this.getViewLifecycleOwner();
                    Intrinsics.checkNotNullExpressionValue(owner, "viewLifecycleOwner");
                    // The emitted value is the email address named in the success message.
                    liveData.observe(owner, (Observer<String>) email -> this.showSendSuccess(email));
                }
            }

            presenter = this.getPresenter();
            if (presenter != null) {
                liveData = presenter.getSendReceiptError();
                if (liveData != null) {
                    owner = this.getViewLifecycleOwner();
                    Intrinsics.checkNotNullExpressionValue(owner, "viewLifecycleOwner");
                    // The error payload is ignored, and every error shows the same fixed message.
                    liveData.observe(owner, (Observer<Object>) error -> this.showSendError());
                }
            }

            presenter = this.getPresenter();
            if (presenter != null) {
                liveData = presenter.getReportIssueEvent();
                if (liveData != null) {
                    owner = this.getViewLifecycleOwner();
                    Intrinsics.checkNotNullExpressionValue(owner, "viewLifecycleOwner");
                    // The event value is not read. The subject is report_issues_subject formatted
                    // with two arguments: the presenter's report subject argument and the book id,
                    // which is null when receipt is null. The dialog receives the presenter and
                    // this fragment and is shown through the child fragment manager with no tag.
                    liveData.observe(owner, (Observer<Boolean>) event -> {
                        Object[] subjectArgs = new Object[2];
                        DeliveryDetailViewModel subjectPresenter = this.getPresenter();
                        Intrinsics.checkNotNull(subjectPresenter);
                        subjectArgs[0] = subjectPresenter.getReportSubjectArg();
                        BookingFare fare = this.receipt;
                        subjectArgs[1] = fare == null ? null : fare.getBookId();
                        String subject = this.getString(R.string.report_issues_subject, subjectArgs);
                        Intrinsics.checkNotNullExpressionValue(subject, "getString(\n             \u2026.bookId\n                )");
                        DeliveryDetailViewModel dialogPresenter = this.getPresenter();
                        Intrinsics.checkNotNull(dialogPresenter);
                        new ReportIssueDialog(subject, dialogPresenter, this).show(this.getChildFragmentManager(), null);
                    });
                }
            }

        }
    }

    /**
     * Hides the promo value and title; the referral branch of bindFareDetails relies on this.
     */
    public final void hidePromoViews() {
        TextView textView = (TextView) this.findViewCached(ViewIds.tvPromoValue);
        Intrinsics.checkNotNullExpressionValue(textView, "tvPromoValue");
        UtilsKt.setInvisible(textView);
        textView = (TextView) this.findViewCached(ViewIds.tvTitlePromo);
        Intrinsics.checkNotNullExpressionValue(textView, "tvTitlePromo");
        UtilsKt.setInvisible(textView);
    }

    /**
     * Fills the main receipt. Each optional fee row is written only when its flag is on and its
     * amount is above zero; otherwise its value, title and divider are hidden with
     * setInvisible.
     */
    public final void bindFareDetails() {
        // checkNotNull throws if receipt is null. onViewCreated calls this method only after
        // ruling that out.
        BookingFare fare = this.receipt;
        Intrinsics.checkNotNull(fare);
        // currencyISO may be null here and is passed unchanged to every CurrencyFormatter.format
        // call in this method.
        String currencyISO = fare.getCurrencyISO();
        List<Destination> extraDestination = fare.getExtraDestination();
        TextView textView;
        View divider;
        // isMinimum is an int flag; only 1 selects the setVisible branch.
        if (fare.isMinimum() == 1) {
            textView = (TextView) this.findViewCached(ViewIds.tvMinimum);
            Intrinsics.checkNotNullExpressionValue(textView, "tvMinimum");
            UtilsKt.setVisible(textView);
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvMinimum);
            Intrinsics.checkNotNullExpressionValue(textView, "tvMinimum");
            UtilsKt.setInvisible(textView);
        }

        // Destination and extra destination are only ever made visible here, never hidden. A null
        // or empty value leaves the view's visibility unchanged.
        CharSequence destination = fare.getDestination();
        boolean isEmpty;
        if (destination != null && destination.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            textView = (TextView) this.findViewCached(ViewIds.tvDestination);
            Intrinsics.checkNotNull(textView);
            UtilsKt.setVisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvDestination);
            Intrinsics.checkNotNull(textView);
            textView.setText(fare.getDestination());
        }

        // Only the first extra destination's address is shown, however many the list holds.
        if (extraDestination != null && !extraDestination.isEmpty()) {
            textView = (TextView) this.findViewCached(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNull(textView);
            UtilsKt.setVisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvExtraDestination);
            Intrinsics.checkNotNull(textView);
            textView.setText(extraDestination.get(0).getAddress());
        }

        // A row that passes its test is only written to, never explicitly shown, so it keeps its
        // current visibility. Example: airport active with a surcharge of 0.0 takes the hiding
        // branch, the same as an inactive flag.
        if (fare.getAirportActive() && fare.getAirportSurcharge() > 0.0D) {
            textView = (TextView) this.findViewCached(ViewIds.tvAirportValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getAirportSurcharge()));
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvAirportValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvAirportValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleAirport);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleAirport");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewAirport);
            Intrinsics.checkNotNullExpressionValue(divider, "viewAirport");
            UtilsKt.setInvisible(divider);
        }

        if (fare.getMeetDriverActive() && fare.getMeetDriverFee() > 0.0D) {
            textView = (TextView) this.findViewCached(ViewIds.tvMeetDriverValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getMeetDriverFee()));
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvMeetDriverValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvMeetDriverValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleMeetDriver);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleMeetDriver");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewMeetDriver);
            Intrinsics.checkNotNullExpressionValue(divider, "viewMeetDriver");
            UtilsKt.setInvisible(divider);
        }

        // drawable stays null and is used only as the fallback image when no Context is available
        // below.
        Drawable drawable = null;
        if (fare.getTollFeeActive() && fare.getTollFee() > 0.0D) {
            textView = (TextView) this.findViewCached(ViewIds.tvTollFeeValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getTollFee()));
            // The match is case-sensitive (ignoreCase false), so only a service type containing
            // exactly superHelper retitles the row as shopping_bill. It applies only when the toll
            // amount is shown.
            if (StringsKt.contains(fare.getCarTypeService(), "superHelper", false)) {
                TextView titleTollFee = (TextView) this.findViewCached(ViewIds.tvTitleTollFee);
                titleTollFee.setText(this.getString(R.string.shopping_bill));
            }
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvTollFeeValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTollFeeValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleTollFee);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleTollFee");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewTollFee);
            Intrinsics.checkNotNullExpressionValue(divider, "viewTollFee");
            UtilsKt.setInvisible(divider);
        }

        if (fare.getTechFeeActive() && fare.getTechFee() > 0.0D) {
            textView = (TextView) this.findViewCached(ViewIds.tvTechFeeValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getTechFee()));
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvTechFeeValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTechFeeValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleTechFee);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleTechFee");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewTechFee);
            Intrinsics.checkNotNullExpressionValue(divider, "viewTechFee");
            UtilsKt.setInvisible(divider);
        }

        // Because && binds tighter than ||, the row is hidden when the commission is not above
        // zero. It is also hidden when the booking fee is inactive and bookFrom is neither Partner
        // nor mDispatcher, compared ignoring case. Example: inactive, bookFrom partner, commission
        // 3.0 shows 3.0, while active with commission 0.0 hides the row. The amount shown is the
        // partner commission.
        if (!fare.isBookingFeeActive() && !StringsKt.equals("Partner", fare.getBookFrom(), true) && !StringsKt.equals("mDispatcher", fare.getBookFrom(), true) || !(fare.getPartnerCommission() > 0.0D)) {
            textView = (TextView) this.findViewCached(ViewIds.tvBookingFeeValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvBookingFeeValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleBookingFee);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleBookingFee");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewBookingFee);
            Intrinsics.checkNotNullExpressionValue(divider, "viewBookingFee");
            UtilsKt.setInvisible(divider);
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvBookingFeeValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getPartnerCommission()));
        }

        if (fare.getTaxActive() && fare.getTax() > 0.0D) {
            textView = (TextView) this.findViewCached(ViewIds.tvTaxValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getTax()));
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvTaxValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTaxValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleTax);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleTax");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewTax);
            Intrinsics.checkNotNullExpressionValue(divider, "viewTax");
            UtilsKt.setInvisible(divider);
        }

        if (fare.getTipActive() && fare.getTip() > 0.0D) {
            textView = (TextView) this.findViewCached(ViewIds.tvTipValue);
            Intrinsics.checkNotNull(textView);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getTip()));
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvTipValue);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTipValue");
            UtilsKt.setInvisible(textView);
            textView = (TextView) this.findViewCached(ViewIds.tvTitleTip);
            Intrinsics.checkNotNullExpressionValue(textView, "tvTitleTip");
            UtilsKt.setInvisible(textView);
            divider = this.findViewCached(ViewIds.viewTip);
            Intrinsics.checkNotNullExpressionValue(divider, "viewTip");
            UtilsKt.setInvisible(divider);
        }

        // Ride sharing takes priority over pricing type 1, and when neither applies the icon is
        // left as it was. Without a context the drawable passed is null, which clears the image.
        if (Intrinsics.areEqual(fare.getDispatchRideSharing(), Boolean.TRUE)) {
            ImageView bookMode = (ImageView) this.findViewCached(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(bookMode);
            UtilsKt.setVisible(bookMode);
            ImageView bookModeIcon = (ImageView) this.findViewCached(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(bookModeIcon);
            Context context = this.getContext();
            bookModeIcon.setImageDrawable(context != null ? UtilsKt.resolveDrawable(context, R.drawable.vt_ride_sharing)
                    : drawable);
        } else if (fare.getPricingType() == 1) {
            ImageView bookMode = (ImageView) this.findViewCached(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(bookMode);
            UtilsKt.setVisible(bookMode);
            ImageView bookModeIcon = (ImageView) this.findViewCached(ViewIds.imvBookMode);
            Intrinsics.checkNotNull(bookModeIcon);
            Context context = this.getContext();
            bookModeIcon.setImageDrawable(context != null ? UtilsKt.resolveDrawable(context, R.drawable.ic_affiliate)
                    : drawable);
        }

        // For the referral promo type the promo rows are hidden and the discount is folded into
        // the subtotal, e.g. subtotal 100.0 and promo 20.0 show 80.0. Any other type shows the raw
        // subtotal and, when the promo is above zero, a separate promo value with a minus prefix.
        // The comparison is exact and case-sensitive.
        if (Intrinsics.areEqual("referral", fare.getPromoCustomerType())) {
            this.hidePromoViews();
            double subTotal = fare.getSubTotal() - fare.getPromoAmount();
            TextView tvSubTotal = (TextView) this.findViewCached(ViewIds.tvSubTotalValue);
            Intrinsics.checkNotNull(tvSubTotal);
            tvSubTotal.setText(CurrencyFormatter.INSTANCE.format(currencyISO, subTotal));
        } else {
            TextView tvSubTotal = (TextView) this.findViewCached(ViewIds.tvSubTotalValue);
            Intrinsics.checkNotNull(tvSubTotal);
            tvSubTotal.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getSubTotal()));
            if (fare.getPromoAmount() > 0.0D) {
                TextView tvPromo = (TextView) this.findViewCached(ViewIds.tvPromoValue);
                Intrinsics.checkNotNull(tvPromo);
                // The format puts a minus sign before the formatted amount, so a formatted 5.00
                // becomes -5.00.
                String promoFormat = "-%s";
                Object[] promoArgs = new Object[]{CurrencyFormatter.INSTANCE.format(currencyISO, fare.getPromoAmount())};
                String promoText;
                promoText = String.format(promoFormat, Arrays.copyOf(promoArgs, promoArgs.length));
                Intrinsics.checkNotNullExpressionValue(promoText, "format(format, *args)");
                tvPromo.setText(promoText);
            } else {
                // With no promo, the viewTip divider is the one passed to setInvisible here, the
                // same view the tip row uses.
                divider = this.findViewCached(ViewIds.viewTip);
                Intrinsics.checkNotNullExpressionValue(divider, "viewTip");
                UtilsKt.setInvisible(divider);
                textView = (TextView) this.findViewCached(ViewIds.tvTitlePromo);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTitlePromo");
                UtilsKt.setInvisible(textView);
                textView = (TextView) this.findViewCached(ViewIds.tvPromoValue);
                Intrinsics.checkNotNullExpressionValue(textView, "tvPromoValue");
                UtilsKt.setInvisible(textView);
            }
        }

        // completedTime and the presenter are required, and checkNotNull throws if either is null.
        // The time zone may be null and goes straight to DateUtils.formatDateTime together with
        // the presenter's time format.
        TextView infoView = (TextView) this.findViewCached(ViewIds.tvBookTime);
        Intrinsics.checkNotNull(infoView);
        DateUtils dateUtils = DateUtils.INSTANCE;
        String completedTime = fare.getCompletedTime();
        Intrinsics.checkNotNull(completedTime);
        String timeZoneDestination = fare.getTimeZoneDestination();
        DeliveryDetailViewModel timePresenter = this.getPresenter();
        Intrinsics.checkNotNull(timePresenter);
        infoView.setText(dateUtils.formatDateTime(completedTime, timeZoneDestination, timePresenter.getTimeFormat()));
        infoView = (TextView) this.findViewCached(ViewIds.tvStatus);
        Intrinsics.checkNotNull(infoView);
        // The status text is a string resource chosen by BookingFare's companion from the
        // transaction status and the canceller.
        infoView.setText(BookingFare.Companion.getPaidByTextRes(fare.getTransactionStatus(), fare.getCanceller()));
        infoView = (TextView) this.findViewCached(ViewIds.tvBookID);
        Intrinsics.checkNotNull(infoView);
        // The id gets a leading # and then goes through String.format with no arguments, so a
        // plain id such as 1234 comes out as #1234.
        String bookIdFormat = Intrinsics.stringPlus("#", fare.getBookId());
        String bookIdText = String.format(bookIdFormat, Arrays.copyOf(new Object[0], 0));
        Intrinsics.checkNotNullExpressionValue(bookIdText, "format(format, *args)");
        infoView.setText(bookIdText);
        infoView = (TextView) this.findViewCached(ViewIds.tvTotal);
        Intrinsics.checkNotNull(infoView);
        // tvTotal gets the fare total here. onViewCreated may replace it with the gross earning
        // afterwards in fare mode 1.
        infoView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getTotal()));
        infoView = (TextView) this.findViewCached(ViewIds.tvPickup);
        Intrinsics.checkNotNull(infoView);
        infoView.setText(fare.getPickup());
        CharSequence psgName = fare.getPsgName();
        // A null or empty passenger name shows the no_name string. A named VIP passenger
        // additionally gets the VIP icon as a compound drawable on the name.
        if (psgName != null && psgName.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        if (!isEmpty) {
            textView = (TextView) this.findViewCached(ViewIds.tvName);
            Intrinsics.checkNotNull(textView);
            textView.setText(fare.getPsgName());
            if (fare.isVipPassenger()) {
                TextView tvName = (TextView) this.findViewCached(ViewIds.tvName);
                Intrinsics.checkNotNullExpressionValue(tvName, "tvName");
                // The VIP resource is passed in the third slot of the helper's four drawable
                // arguments, with zeros in the others. It is applied only when a name is present.
                DialogBuilderFactory.setCompoundDrawables(tvName, 0, 0, R.drawable.ic_my_trips_vip, 0);
            }
        } else {
            textView = (TextView) this.findViewCached(ViewIds.tvName);
            Intrinsics.checkNotNull(textView);
            textView.setText(this.getString(R.string.no_name));
        }

        CharSequence passengerAvatar = fare.getPassengerAvatar();
        if (passengerAvatar != null && passengerAvatar.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        // The avatar is loaded only for a non-empty path that differs from the exact default
        // avatar path, and the URL is the presenter's avatar base URL with the path appended.
        // Otherwise the progress bar is hidden at once and the image view is left alone.
        if (!isEmpty && !Intrinsics.areEqual("images/avatar/avatarDefault.png", passengerAvatar)) {
            DeliveryDetailViewModel avatarPresenter = this.getPresenter();
            Intrinsics.checkNotNull(avatarPresenter);
            String avatarUrl = Intrinsics.stringPlus(avatarPresenter.getAvatarBaseUrl(), passengerAvatar);
            RequestBuilder<Bitmap> avatarRequest = Glide.with(this.getContext()).asBitmap().load(avatarUrl);
            // Both callbacks hide the progress bar and return false, so Glide still performs its
            // normal handling. On success the bitmap is set into the target, and on error the
            // failure is passed on to the target.
            avatarRequest.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Intrinsics.checkNotNullParameter(e, "e");
                    Intrinsics.checkNotNullParameter(model, "model");
                    Intrinsics.checkNotNullParameter(target, "target");
                    ProgressBar progressBar = (ProgressBar) ReceiptDetailFragment.this.findViewCached(ViewIds.pgAvatarDriver);
                    Intrinsics.checkNotNullExpressionValue(progressBar, "pgAvatarDriver");
                    UtilsKt.setInvisible(progressBar);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Intrinsics.checkNotNullParameter(resource, "resource");
                    Intrinsics.checkNotNullParameter(model, "model");
                    Intrinsics.checkNotNullParameter(target, "target");
                    ProgressBar progressBar = (ProgressBar) ReceiptDetailFragment.this.findViewCached(ViewIds.pgAvatarDriver);
                    Intrinsics.checkNotNullExpressionValue(progressBar, "pgAvatarDriver");
                    UtilsKt.setInvisible(progressBar);
                    return false;
                }
            });
            avatarRequest.into((CircleImageView) this.findViewCached(ViewIds.imvDriverAvatar));
        } else {
            ProgressBar progressBar = (ProgressBar) this.findViewCached(ViewIds.pgAvatarDriver);
            Intrinsics.checkNotNullExpressionValue(progressBar, "pgAvatarDriver");
            UtilsKt.setInvisible(progressBar);
        }

        // Unlike the fee rows above, this row depends on the flag alone, so an active fleet
        // service with a fee of 0.0 is still shown.
        if (fare.getFleetServiceActive()) {
            infoView = (TextView) this.findViewCached(ViewIds.tv_AdditionalServicesValue);
            infoView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getFleetServiceFee()));
        } else {
            infoView = (TextView) this.findViewCached(ViewIds.tv_AdditionalServicesValue);
            Intrinsics.checkNotNullExpressionValue(infoView, "tv_AdditionalServicesValue");
            UtilsKt.setInvisible(infoView);
            infoView = (TextView) this.findViewCached(ViewIds.tv_TitleAdditionalServices);
            Intrinsics.checkNotNullExpressionValue(infoView, "tv_TitleAdditionalServices");
            UtilsKt.setInvisible(infoView);
            divider = this.findViewCached(ViewIds.view_Additional);
            Intrinsics.checkNotNullExpressionValue(divider, "view_Additional");
            UtilsKt.setInvisible(divider);
            ImageView additionalServices = (ImageView) this.findViewCached(ViewIds.imv_AdditionalServices);
            Intrinsics.checkNotNullExpressionValue(additionalServices, "imv_AdditionalServices");
            UtilsKt.setInvisible(additionalServices);
        }

        // The click handler is attached even when the row was hidden. FleetServicesClick itself
        // ignores a null or empty fleet-services list.
        ImageView fleetServicesButton = (ImageView) this.findViewCached(ViewIds.imv_AdditionalServices);
        Intrinsics.checkNotNullExpressionValue(fleetServicesButton, "imv_AdditionalServices");
        UtilsKt.setOnUserClickListener(fleetServicesButton, new FleetServicesClick(fare, this));
    }

    /**
     * Fills the subtotal breakdown inside the bottom sheet from receipt. With a null receipt
     * nothing is bound and no click handler is set. Service, heavy traffic and other fee rows
     * depend on their flags alone, without the above-zero test that bindFareDetails uses, while
     * surcharge and transaction fee have their own rules below. Hidden rows pass their value,
     * title and divider to setInvisible.
     */
    public final void bindBasicFares() {
        BookingFare fare = this.receipt;
        if (fare != null) {
            String currencyISO = fare.getCurrencyISO();
            TextView textView = (TextView) this.findViewCached(ViewIds.tvBasicFareValue);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getFare()));
            // The sheet's subtotal is always the raw subtotal, even for a referral promo, where
            // the main receipt subtracts the promo.
            textView = (TextView) this.findViewCached(ViewIds.tvSubTotalValueSub);
            textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getSubTotal()));
            View divider;
            if (fare.isServiceActive()) {
                TextView serviceValue = (TextView) this.findViewCached(ViewIds.tvAdditionalServicesValue);
                serviceValue.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getServiceFee()));
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvAdditionalServicesValue);
                Intrinsics.checkNotNullExpressionValue(textView, "tvAdditionalServicesValue");
                UtilsKt.setInvisible(textView);
                textView = (TextView) this.findViewCached(ViewIds.tvTitleAdditionalServices);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTitleAdditionalServices");
                UtilsKt.setInvisible(textView);
                divider = this.findViewCached(ViewIds.viewAdditional);
                Intrinsics.checkNotNullExpressionValue(divider, "viewAdditional");
                UtilsKt.setInvisible(divider);
                ImageView additionalServices = (ImageView) this.findViewCached(ViewIds.imvAdditionalServices);
                Intrinsics.checkNotNullExpressionValue(additionalServices, "imvAdditionalServices");
                UtilsKt.setInvisible(additionalServices);
            }

            // Heavy traffic and other fee rows show whenever their flag is on, so an active zero
            // amount appears as a formatted zero.
            if (fare.getHeavyTrafficActive()) {
                textView = (TextView) this.findViewCached(ViewIds.tvHeavyTrafficValue);
                textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getHeavyTraffic()));
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvHeavyTrafficValue);
                Intrinsics.checkNotNullExpressionValue(textView, "tvHeavyTrafficValue");
                UtilsKt.setInvisible(textView);
                textView = (TextView) this.findViewCached(ViewIds.tvTitleHeavyTraffic);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTitleHeavyTraffic");
                UtilsKt.setInvisible(textView);
                divider = this.findViewCached(ViewIds.viewHeavyTraffic);
                Intrinsics.checkNotNullExpressionValue(divider, "viewHeavyTraffic");
                UtilsKt.setInvisible(divider);
            }

            if (fare.getOtherFeeActive()) {
                textView = (TextView) this.findViewCached(ViewIds.tvOtherFeeValue);
                textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getOtherFees()));
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvOtherFeeValue);
                Intrinsics.checkNotNullExpressionValue(textView, "tvOtherFeeValue");
                UtilsKt.setInvisible(textView);
                textView = (TextView) this.findViewCached(ViewIds.tvTitleOtherFee);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTitleOtherFee");
                UtilsKt.setInvisible(textView);
                divider = this.findViewCached(ViewIds.viewOther);
                Intrinsics.checkNotNullExpressionValue(divider, "viewOther");
                UtilsKt.setInvisible(divider);
            }

            boolean hasOtherFeesDetails;
            // Unlike the fee rows, the details row and its divider are actively shown when there
            // is text. Both are hidden when getOtherFeesDetails is empty.
            if (fare.getOtherFeesDetails().length() > 0) {
                hasOtherFeesDetails = true;
            } else {
                hasOtherFeesDetails = false;
            }

            if (hasOtherFeesDetails) {
                textView = (TextView) this.findViewCached(ViewIds.tvOtherFeesDetail);
                Intrinsics.checkNotNullExpressionValue(textView, "tvOtherFeesDetail");
                UtilsKt.setVisible(textView);
                divider = this.findViewCached(ViewIds.viewOtherDetail);
                Intrinsics.checkNotNullExpressionValue(divider, "viewOtherDetail");
                UtilsKt.setVisible(divider);
                TextView otherFeesDetail = (TextView) this.findViewCached(ViewIds.tvOtherFeesDetail);
                otherFeesDetail.setText(fare.getOtherFeesDetails());
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvOtherFeesDetail);
                Intrinsics.checkNotNullExpressionValue(textView, "tvOtherFeesDetail");
                UtilsKt.setInvisible(textView);
                divider = this.findViewCached(ViewIds.viewOtherDetail);
                Intrinsics.checkNotNullExpressionValue(divider, "viewOtherDetail");
                UtilsKt.setInvisible(divider);
            }

            // The row is hidden only when rush hour is inactive and the surcharge parameter is not
            // above zero; otherwise the rush-hour amount is shown. Example: inactive with a
            // parameter of 1.5 still shows getRushHour().
            if (!fare.getRushHourActive() && !(fare.getSurchargeParameter() > 0.0D)) {
                textView = (TextView) this.findViewCached(ViewIds.tvSurchargeValue);
                Intrinsics.checkNotNullExpressionValue(textView, "tvSurchargeValue");
                UtilsKt.setInvisible(textView);
                textView = (TextView) this.findViewCached(ViewIds.tvTitleSurcharge);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTitleSurcharge");
                UtilsKt.setInvisible(textView);
                divider = this.findViewCached(ViewIds.viewSurcharge);
                Intrinsics.checkNotNullExpressionValue(divider, "viewSurcharge");
                UtilsKt.setInvisible(divider);
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvSurchargeValue);
                textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getRushHour()));
            }

            // This row is decided by amount alone, with no active flag, so a fee of 0.0 or less
            // hides the title and value.
            if (fare.getCreditTransactionFee() > 0.0D) {
                textView = (TextView) this.findViewCached(ViewIds.tvTransactionFee);
                textView.setText(CurrencyFormatter.INSTANCE.format(currencyISO, fare.getCreditTransactionFee()));
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvTitleTransactionFee);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTitleTransactionFee");
                UtilsKt.setInvisible(textView);
                textView = (TextView) this.findViewCached(ViewIds.tvTransactionFee);
                Intrinsics.checkNotNullExpressionValue(textView, "tvTransactionFee");
                UtilsKt.setInvisible(textView);
                // With no transaction fee, the viewPromo divider is the one passed to setInvisible
                // along with the fee row.
                divider = this.findViewCached(ViewIds.viewPromo);
                Intrinsics.checkNotNullExpressionValue(divider, "viewPromo");
                UtilsKt.setInvisible(divider);
            }

            // This is the same int flag as tvMinimum in bindFareDetails, but here the view is
            // shown by calling setVisibility(View.VISIBLE) directly.
            if (fare.isMinimum() == 1) {
                textView = (TextView) this.findViewCached(ViewIds.tvMinimumSub);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView = (TextView) this.findViewCached(ViewIds.tvMinimumSub);
                Intrinsics.checkNotNullExpressionValue(textView, "tvMinimumSub");
                UtilsKt.setInvisible(textView);
            }

            // The handler is attached regardless of isServiceActive. AdditionalServicesClick opens
            // the dialog only for a non-empty additional-services list.
            ImageView additionalServicesButton = (ImageView) this.findViewCached(ViewIds.imvAdditionalServices);
            Intrinsics.checkNotNullExpressionValue(additionalServicesButton, "imvAdditionalServices");
            UtilsKt.setOnUserClickListener(additionalServicesButton, new AdditionalServicesClick(fare, this));
        }
    }

    /**
     * Lists the given services in a modal dialog and does nothing when receipt or the activity is
     * null. The adapter formats items with the receipt's currency, which checkNotNull requires to
     * be present. Touches outside do not close the dialog, so the back button wired to
     * AddServicesDialogDismiss is the layout's only way out. Both service click handlers share
     * this method.
     */
    @SuppressLint({"InflateParams"})
    public final void showAddServicesDialog(ArrayList<ServiceItem> services) {
        BookingFare fare = this.receipt;
        if (fare != null) {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = UtilsKt.getMessageBarBuilder(activity);
                // The layout is inflated with a null parent because the AlertDialog supplies the
                // container, and InflateParams is suppressed for that reason.
                View dialogView = this.getLayoutInflater().inflate(R.layout.add_services_fee_dialog, (ViewGroup) null);
                ListView lvAddiFees = (ListView) dialogView.findViewById(R.id.lvAddiFees);
                Button btnBack = (Button) dialogView.findViewById(R.id.btnBack);
                Context context = this.requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                String currencyISO = fare.getCurrencyISO();
                Intrinsics.checkNotNull(currencyISO);
                // ServiceFeeAdapter receives the context and the currency code, and addAll adds
                // every given service before the list is attached.
                ArrayAdapter<ServiceItem> adapter = new ServiceFeeAdapter(context, currencyISO);
                adapter.addAll(services);
                lvAddiFees.setAdapter(adapter);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
                dialog.setCanceledOnTouchOutside(false);
                Intrinsics.checkNotNullExpressionValue(btnBack, "btnBack");
                UtilsKt.setOnUserClickListener(btnBack, new AddServicesDialogDismiss(dialog));
                dialog.show();
            }
        }
    }

    /**
     * Builds the mail dialog and wires its four controls. With no activity, builder and dialog
     * stay null: the layout is still inflated and every listener is attached, but nothing is
     * shown, and the send and cancel handlers receive a null dialog, which both check for.
     * Enabling the send button is driven by EmailInputWatcher and by the clear icon.
     */
    @SuppressLint({"InflateParams"})
    public final void showSendMailDialog() {
        FragmentActivity activity = this.getActivity();
        AlertDialog.Builder builder = null;
        if (activity != null) {
            builder = UtilsKt.getMessageBarBuilder(activity);
        }

        // Inflated even when builder is null, so the listeners below always have real views to
        // bind to.
        View dialogView = this.getLayoutInflater().inflate(R.layout.send_mail_dialog, (ViewGroup) null, false);
        EditText edtMail = (EditText) dialogView.findViewById(R.id.edtMail);
        Button btnSend = (Button) dialogView.findViewById(R.id.btnSend);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        ImageView imvClean = (ImageView) dialogView.findViewById(R.id.imvClean);
        if (builder != null) {
            builder.setView(dialogView);
        }

        AlertDialog dialog = null;
        if (builder != null) {
            dialog = builder.create();
        }

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

        Intrinsics.checkNotNullExpressionValue(btnSend, "btnSend");
        UtilsKt.setOnUserClickListener(btnSend, new SendMailClick(edtMail, this, dialog));
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        UtilsKt.setOnUserClickListener(btnCancel, new SendMailCancelClick(dialog));
        Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
        UtilsKt.setOnUserClickListener(imvClean, new SendMailCleanClick(edtMail, btnSend));
        Intrinsics.checkNotNullExpressionValue(edtMail, "edtEmail");
        // In the shown code, this watcher runs on each text change and is the only thing that
        // enables btnSend, while SendMailCleanClick disables it.
        UtilsKt.setOnTextChangeListener(edtMail, new EmailInputWatcher(btnSend));
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Shows the fixed send_receipt_error alert, and does nothing when the fragment is not attached
     * to an activity.
     */
    public final void showSendError() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ViewUtils.showAlertRes(activity, R.string.send_receipt_error, false);
        }
    }

    /**
     * Formats send_receipt_ok with the address, so the message names where the receipt went. It is
     * skipped when no activity is attached.
     */
    public final void showSendSuccess(String email) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            String msg = this.getString(R.string.send_receipt_ok, email);
            Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.send_receipt_ok, email)");
            UtilsKt.showInfo(activity, msg, false);
        }
    }

    @Override
    public void clearViewCache() {
        // Drops every cached reference, and findViewCached recreates entries on demand.
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for id, or looks it up in the current root view and caches a hit.
     * Misses are never cached, so a view that appears later is still found. With no root view, as
     * before onCreateView or after onDestroyView, it returns null. Example: the first call for
     * tvTotal runs findViewById and stores the result, and the second call returns the stored
     * view.
     */
    @Nullable
    public View findViewCached(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    /**
     * Clearing here stops later lookups from returning views of the destroyed hierarchy. The next
     * view refills the cache through findViewCached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

}
