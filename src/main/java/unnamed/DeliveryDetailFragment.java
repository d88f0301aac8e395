/*
 * Shows one completed delivery booking: title, completion time, order id, passenger avatar and
 * name, payment method, fare, promo, and a row per pickup, merchant and recipient stop.
 * onViewCreated subscribes to the view model's receipt-sent, receipt-failed and report-issue
 * events, sets up a non-swipeable bottom sheet on frPackageInfo, and then calls bindBooking, which
 * calls bindPaymentMethod and finally bindStops. Tapping a merchant or recipient row goes through
 * onStopClicked to showPackageInfo, which loads a PackageInfoSheet into the sheet and expands it.
 * The sheet's state callback then hides the mail action and retitles the screen, and collapsing
 * restores both. Views are read through findCachedView, whose cache is emptied in onDestroyView.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qupworld.lib.ui.QUpBottomSheetBehavior;

import de.hdodenhof.circleimageview.CircleImageView;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

public final class DeliveryDetailFragment extends BaseAppFragment<DeliveryDetailViewModel> {

    /**
     * Returned from getLayoutId as this screen's layout resource.
     */
    public final int layoutId = R.layout.history_delivery_detail_frag;

    /**
     * Created in onViewCreated from the frPackageInfo container; it is null before then, so every
     * use checks it first.
     */
    public QUpBottomSheetBehavior<?> sheetBehavior;

    /**
     * Assigned in onCreateOptionsMenu and shown or hidden by the sheet state callback; it stays
     * null until the menu has been created, so the callback checks it.
     */
    public MenuItem mailItem;

    /**
     * Booking being displayed. bindBooking returns early while it is null, but SendEmailClick
     * calls checkNotNull on it and on its book id.
     */
    @Inject
    public BookingFare booking;

    @Inject
    public DeliveryDetailFragment() {
    }

    /**
     * Static accessor used by the sheet state callback to read the current behavior.
     */
    public static final QUpBottomSheetBehavior getSheetBehavior(DeliveryDetailFragment fragment) {
        return fragment.sheetBehavior;
    }

    /**
     * Static accessor used by the sheet state callback; it may return null before the options menu
     * exists.
     */
    public static final MenuItem getMailItem(DeliveryDetailFragment fragment) {
        return fragment.mailItem;
    }

    /**
     * Target of the merchant and recipient row clicks; index is the row's position inside its own
     * list and becomes the package sheet's stop index.
     */
    public static final void onStopClicked(DeliveryDetailFragment fragment, Integer index) {
        fragment.showPackageInfo(index);
    }

    /**
     * Observer body for the view model's receipt-success event; the emitted value is the address
     * the receipt went to.
     */
    public static final void onReceiptEmailSent(DeliveryDetailFragment fragment, String email) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showReceiptSent(email);
    }

    /**
     * Observer body for the receipt-error event; the payload is ignored, and any emission shows
     * the generic error alert.
     */
    public static final void onReceiptFailed(DeliveryDetailFragment fragment, Object o) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showReceiptError();
    }

    /**
     * The Boolean payload is not read, so every emission opens the report dialog, including one
     * carrying false.
     */
    public static final void onReportIssue(DeliveryDetailFragment fragment, Boolean show) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Object[] args = new Object[2];
        BaseViewModel presenter = fragment.getPresenter();
        Intrinsics.checkNotNull(presenter);
        args[0] = ((DeliveryDetailViewModel) presenter).getReportSubjectArg();
        BookingFare booking = fragment.booking;
        // A missing booking leaves the id argument null instead of failing; the view model itself
        // must be present, since checkNotNull throws otherwise.
        args[1] = booking == null ? null : booking.getBookId();
        String string = fragment.getString(R.string.report_issues_subject, args);
        Intrinsics.checkNotNullExpressionValue(string, "getString(\n             \u2026.bookId\n                )");
        BaseViewModel presenter2 = fragment.getPresenter();
        Intrinsics.checkNotNull(presenter2);
        DeliveryDetailViewModel viewModel = (DeliveryDetailViewModel) presenter2;
        // Shown on the child fragment manager with a null tag, so the dialog is tied to this
        // fragment's lifetime.
        new ReportIssueDialog(string, viewModel, fragment).show(fragment.getChildFragmentManager(), null);
    }

    @Override
    public boolean isHandlingBack() {
        boolean z = false;
        QUpBottomSheetBehavior behavior = sheetBehavior;
        // State 3 is BottomSheetBehavior.STATE_EXPANDED. While the package sheet is open, back
        // collapses it (state 4, STATE_COLLAPSED) and reports the press as handled; otherwise
        // false lets normal back navigation run.
        if (behavior != null && behavior.getState() == 3) {
            z = true;
        }
        if (z) {
            QUpBottomSheetBehavior behavior2 = sheetBehavior;
            if (behavior2 != null) {
                behavior2.setState(4);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Maps the booking's first requested payment type to a drawable id. For example, 1, 16 or 17
     * give ic_cash, 20 gives ic_wallet, and null or any unlisted value falls through to the card
     * brand icon. A null result is drawn as no icon, because callers replace it with 0.
     */
    public final Integer getPaymentIcon(BookingFare booking) {
        Integer valueOf;
        Integer firstRqPaymentType = booking.getFirstRqPaymentType();
        boolean z;
        // z is true only for types 1 and 16; the next test adds 17 to the same cash icon.
        if ((firstRqPaymentType == null || firstRqPaymentType.intValue() != 1) && (firstRqPaymentType == null || firstRqPaymentType.intValue() != 16)) {
            z = false;
        } else {
            z = true;
        }
        if (z || (firstRqPaymentType != null && firstRqPaymentType.intValue() == 17)) {
            valueOf = Integer.valueOf(R.drawable.ic_cash);
        } else if (firstRqPaymentType != null && firstRqPaymentType.intValue() == 14) {
            valueOf = Integer.valueOf(R.drawable.ic_tng_wallet);
        } else if (firstRqPaymentType != null && firstRqPaymentType.intValue() == 5) {
            valueOf = Integer.valueOf(R.drawable.ic_direct);
        } else if (firstRqPaymentType != null && firstRqPaymentType.intValue() == 7) {
            valueOf = Integer.valueOf(R.drawable.ic_pre_paid);
        } else if (firstRqPaymentType != null && firstRqPaymentType.intValue() == 6) {
            valueOf = Integer.valueOf(R.drawable.ic_extenal);
        } else if (firstRqPaymentType != null && firstRqPaymentType.intValue() == 8) {
            valueOf = Integer.valueOf(R.drawable.ic_qr_code);
        } else {
            // z is reused here and is true for types 13 and 20, which share the wallet icon.
            if ((firstRqPaymentType == null || firstRqPaymentType.intValue() != 13) && (firstRqPaymentType == null || firstRqPaymentType.intValue() != 20)) {
                z = false;
            } else {
                z = true;
            }
            if (z) {
                valueOf = Integer.valueOf(R.drawable.ic_wallet);
            } else {
                // Last resort for every other type, including null: the icon comes from the card
                // type in the credit info, or from a null card type when the booking has no credit
                // info.
                CreditInfo creditInfo = booking.getCreditInfo();
                valueOf = UtilsKt.getCardIconRes(creditInfo == null ? null : creditInfo.getCardType());
            }
        }
        return valueOf;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        inflater.inflate(R.menu.action_mail, menu);
        // Kept in a field so the sheet callback can hide the mail action while package details are
        // shown.
        mailItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Any item other than the mail action, such as the toolbar home button, finishes the host
        // activity. True is returned for every item, so the selection never reaches other
        // handlers.
        if (item.getItemId() == R.id.actionMail) {
            showEmailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }
    
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Required before the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // Each observer is registered on viewLifecycleOwner, so it is removed when the view is
        // destroyed and a recreated view does not receive duplicate callbacks.
        DeliveryDetailViewModel presenter = (DeliveryDetailViewModel) getPresenter();
        if (presenter != null) {
            BookingLiveData<String> emailSentEvent = presenter.getSendReceiptSuccess();
            if (emailSentEvent != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
                emailSentEvent.observe(viewLifecycleOwner, (Observer<String>) email -> onReceiptEmailSent(this, email));
            }
        }
        DeliveryDetailViewModel presenter2 = (DeliveryDetailViewModel) getPresenter();
        if (presenter2 != null) {
            BookingLiveData<Object> receiptFailedEvent = presenter2.getSendReceiptError();
            if (receiptFailedEvent != null) {
                LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner2, "viewLifecycleOwner");
                receiptFailedEvent.observe(viewLifecycleOwner2, o -> onReceiptFailed(this, o));
            }
        }
        DeliveryDetailViewModel presenter3 = (DeliveryDetailViewModel) getPresenter();
        if (presenter3 != null) {
            BookingLiveData<Boolean> reportIssueEvent = presenter3.getReportIssueEvent();
            if (reportIssueEvent != null) {
                LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
                Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner3, "viewLifecycleOwner");
                reportIssueEvent.observe(viewLifecycleOwner3, (Observer<Boolean>) show -> onReportIssue(this, show));
            }
        }
        // The sheet behavior belongs to the frPackageInfo container, and that same container
        // receives the PackageInfoSheet in showPackageInfo.
        this.sheetBehavior = (QUpBottomSheetBehavior) BottomSheetBehavior.from((FrameLayout) findCachedView(ViewIds.frPackageInfo));
        QUpBottomSheetBehavior<?> sheetBehavior = this.sheetBehavior;
        if (sheetBehavior != null) {
            // With swiping off, showPackageInfo opens the sheet and isHandlingBack closes it,
            // instead of the user dragging it.
            sheetBehavior.setSwipeEnabled(false);
        }
        QUpBottomSheetBehavior<?> sheetBehavior2 = this.sheetBehavior;
        if (sheetBehavior2 != null) {
            final class SheetStateCallback extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    invoke(((Number) o).intValue());
                    return Unit.INSTANCE;
                }

                /**
                 * The passed state is ignored and the behavior's current state is read instead.
                 * Expanded hides the mail action and titles the screen package_details. Collapsed
                 * shows the mail action and sets the service title, falling back to book_parcel.
                 * Any other state changes nothing.
                 */
                public final void invoke(int state) {
                    BottomSheetBehavior behavior = getSheetBehavior(DeliveryDetailFragment.this);
                    Integer state2 = behavior == null ? null : behavior.getState();
                    if (state2 == null || state2.intValue() != 3) {
                        if (state2 != null && state2.intValue() == 4) {
                            MenuItem item = getMailItem(DeliveryDetailFragment.this);
                            if (item != null) {
                                item.setVisible(true);
                            }
                            BaseViewModel presenter = DeliveryDetailFragment.this.getPresenter();
                            Intrinsics.checkNotNull(presenter);
                            String s = ((DeliveryDetailViewModel) presenter).getServiceName("delivery");
                            if (s == null) {
                                String string = DeliveryDetailFragment.this.getString(R.string.book_parcel);
                                Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.book_parcel)");
                                s = string;
                            }
                            DeliveryDetailFragment.this.setActivityTitle(s);
                        }
                    } else {
                        MenuItem item = getMailItem(DeliveryDetailFragment.this);
                        if (item != null) {
                            item.setVisible(false);
                        }
                        DeliveryDetailFragment fragment = DeliveryDetailFragment.this;
                        String string2 = fragment.getString(R.string.package_details);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.package_details)");
                        fragment.setActivityTitle(string2);
                    }
                }

                public SheetStateCallback() {
                    super(1);
                }
            }
            // The first argument is null; only the state-change callback is supplied.
            UtilsKt.setBottomSheetListener(sheetBehavior2, null, new SheetStateCallback());
        }
        // Runs last, so the sheet behavior already exists before any stop row can be tapped.
        bindBooking();
    }

    /**
     * Hides the promo views. Callers use it when there is no promo to show.
     */
    public final void hidePromoViews() {
        TextView textView = (TextView) findCachedView(ViewIds.tv_promo);
        Intrinsics.checkNotNullExpressionValue(textView, "tv_promo");
        UtilsKt.setInvisible(textView);
        TextView textView2 = (TextView) findCachedView(ViewIds.tv_promo_value);
        Intrinsics.checkNotNullExpressionValue(textView2, "tv_promo_value");
        UtilsKt.setInvisible(textView2);
        View view = findCachedView(ViewIds.view2);
        Intrinsics.checkNotNullExpressionValue(view, "view2");
        UtilsKt.setInvisible(view);
    }

    /**
     * Builds a new sheet for the current booking and stop index; the index may be null.
     * replaceFragment swaps out any earlier sheet in frPackageInfo rather than stacking them, and
     * the sheet is then expanded, which fires the state callback.
     */
    public final void showPackageInfo(Integer stopIndex) {
        PackageInfoSheet sheet = new PackageInfoSheet();
        sheet.setBooking(booking);
        sheet.setStopIndex(stopIndex);
        FragmentNavigator fragmentNavigator = FragmentNavigator.INSTANCE;
        FragmentManager fragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        fragmentNavigator.replaceFragment(fragmentManager, sheet, R.id.frPackageInfo);
        QUpBottomSheetBehavior<?> sheetBehavior = this.sheetBehavior;
        if (sheetBehavior != null) {
            sheetBehavior.setState(3);
        }
    }

    public final void bindPaymentMethod(BookingFare booking) {
        // A pending booking shows the pending_payment banner in tv_canceled, with the requested
        // payment's label and icon. It returns before the transaction status is read.
        if (booking.isPending()) {
            TextView textView = (TextView) findCachedView(ViewIds.tv_canceled);
            Intrinsics.checkNotNullExpressionValue(textView, "tv_canceled");
            UtilsKt.setVisible(textView);
            ((TextView) findCachedView(ViewIds.tv_canceled)).setText(R.string.pending_payment);
            ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(Booking.BookCompanion.paymentLabelRes(booking.getFirstRqPaymentType()));
            Integer paymentIcon = getPaymentIcon(booking);
            ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(paymentIcon == null ? 0 : paymentIcon.intValue(), 0, 0, 0);
            return;
        }
        String transactionStatus = booking.getTransactionStatus();
        String status;
        if (transactionStatus == null) {
            status = null;
        } else {
            String lowerCase = transactionStatus.toLowerCase(Locale.US);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
            status = lowerCase;
        }
        if (status != null) {
            // Each listed status shows the "paid by" text derived from the status and canceller,
            // plus a fixed icon. For example, "CashByRecipient" lowercases to "cashbyrecipient"
            // and gets ic_cash.
            switch (status) {
                case "vippsewallet":
                case "paxwallet":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wallet, 0, 0, 0);
                    return;
                case "qrcode":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qr_code, 0, 0, 0);
                    return;
                case "tngewallet":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tng_wallet, 0, 0, 0);
                    return;
                case "cashbysender":
                case "cash":
                case "cashbyrecipient":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash, 0, 0, 0);
                    return;
                case "prepaid":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pre_paid, 0, 0, 0);
                    return;
                // Only the text is set here, so the payment view keeps whatever drawable it
                // already had.
                case "applepay":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    return;
                case "directbilling":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_direct, 0, 0, 0);
                    return;
                case "fleetcard":
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_extenal, 0, 0, 0);
                    return;
                // Cancellation-type statuses show the "paid by" text in the tv_canceled banner.
                // The payment line then shows what was requested, using the same label and icon as
                // the pending branch.
                case "noshow":
                case "canceled":
                case "incident":
                    TextView textView = (TextView) findCachedView(ViewIds.tv_canceled);
                    Intrinsics.checkNotNullExpressionValue(textView, "tv_canceled");
                    UtilsKt.setVisible(textView);
                    TextView textView2 = (TextView) findCachedView(ViewIds.tv_canceled);
                    Intrinsics.checkNotNull(textView2);
                    textView2.setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(Booking.BookCompanion.paymentLabelRes(booking.getFirstRqPaymentType()));
                    TextView textView3 = (TextView) findCachedView(ViewIds.tv_payment_method);
                    Integer paymentIcon2 = getPaymentIcon(booking);
                    textView3.setCompoundDrawablesWithIntrinsicBounds(paymentIcon2 == null ? 0 : paymentIcon2.intValue(), 0, 0, 0);
                    return;
                // Unknown statuses leave the switch and, like a null status, reach the
                // personal-card fallback below.
                default:
                    break;
            }
        }
        ((TextView) findCachedView(ViewIds.tv_payment_method)).setText(getString(R.string.personal_card));
        // The fallback shows the personal_card label with the card brand icon, or the icon for a
        // null card type when there is no credit info.
        TextView textView4 = (TextView) findCachedView(ViewIds.tv_payment_method);
        CreditInfo creditInfo = booking.getCreditInfo();
        textView4.setCompoundDrawablesWithIntrinsicBounds(UtilsKt.getCardIconRes(creditInfo != null ? creditInfo.getCardType() : null), 0, 0, 0);
    }

    /**
     * Appends rows to llPersonalInfo in this order: the pickup row (position 0), one row per
     * merchant (position 1), and one row per recipient (position index+2). Nothing is removed
     * first, so each call adds a full new set of rows.
     */
    public final void bindStops(BookingFare booking) {
        DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
        // Without delivery info no rows are added at all, not even the pickup.
        if (deliveryInfo == null) {
            return;
        }
        DeliveryInfo deliveryInfo2 = booking.getDeliveryInfo();
        Intrinsics.checkNotNull(deliveryInfo2);
        ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo2.getRecipients();
        // A missing recipient list counts as 0 and is passed to every row.
        int recipientsCount = recipients == null ? 0 : recipients.size();
        BaseViewModel presenter = getPresenter();
        Intrinsics.checkNotNull(presenter);
        // The value is passed unchanged to every row built below.
        final int stopCount = ((DeliveryDetailViewModel) presenter).getUserType();
        Object obj = null;
        // firstMerchant is set only for shop-for-you bookings, and only the pickup row receives
        // it; merchant and recipient rows get null.
        if (deliveryInfo.isShopForYou()) {
            ArrayList<DeliveryInfo.Merchant> merchants = deliveryInfo.getMerchants();
            if (merchants == null) {
                obj = null;
            } else {
                obj = merchants.get(0);
            }
        }
        final DeliveryInfo.DeliveryAddress firstMerchant = (DeliveryInfo.DeliveryAddress) obj;
        DeliveryInfo.DeliveryAddress pickup = deliveryInfo.getPickup();
        // The pickup row is added only when it has an address. Its click handler is the shared
        // NoOpCallback, so tapping it opens no sheet.
        if ((pickup == null ? null : pickup.getAddress()) != null) {
            final Context requireContext = requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            DeliveryInfo.DeliveryAddress pickup2 = deliveryInfo.getPickup();
            final NoOpCallback invoke = NoOpCallback.INSTANCE;
            ((LinearLayout) findCachedView(ViewIds.llPersonalInfo)).addView(new StopRowView(requireContext, pickup2, 0, stopCount, recipientsCount, firstMerchant, true, false, invoke));
        }
        Iterable<DeliveryInfo.Merchant> merchants2 = deliveryInfo.getMerchants();
        if (merchants2 != null) {
            int i = 0;
            for (DeliveryInfo.Merchant merchant : merchants2) {
                final int n2 = i + 1;
                // Same guard as Kotlin's indexed iteration; it fires only if the int counter wraps
                // negative past Integer.MAX_VALUE.
                if (i < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                final Context requireContext2 = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext2, "requireContext()");
                final class StopClickCallback extends Lambda implements Function0 {
                    public final int index;

                    @Override
                    public Object invoke() {
                        invokeUnit();
                        return Unit.INSTANCE;
                    }

                    public final void invokeUnit() {
                        onStopClicked(DeliveryDetailFragment.this, index);
                    }

                    public StopClickCallback(int index) {
                        super(0);
                        this.index = index;
                    }
                }
                // Each callback keeps its own copy of i, so the second merchant row calls
                // onStopClicked with 1 no matter when it is tapped.
                StopClickCallback stopClickCallback = new StopClickCallback(i);
                ((LinearLayout) findCachedView(ViewIds.llPersonalInfo)).addView(new StopRowView(requireContext2, merchant, 1, stopCount, recipientsCount, null, true, false, stopClickCallback));
                i = n2;
            }
        }
        Iterable recipients2 = deliveryInfo.getRecipients();
        if (recipients2 != null) {
            Iterator iterator = recipients2.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                final int nextIndex = index + 1;
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                // The cast assumes every element of the recipients list is a Recipient.
                DeliveryInfo.Recipient recipient = (DeliveryInfo.Recipient) next;
                final Context requireContext3 = requireContext();
                Intrinsics.checkNotNullExpressionValue(requireContext3, "requireContext()");
                final class RecipientClickCallback extends Lambda implements Function0 {
                    public final int index;

                    @Override
                    public Object invoke() {
                        invokeUnit();
                        return Unit.INSTANCE;
                    }

                    public final void invokeUnit() {
                        onStopClicked(DeliveryDetailFragment.this, index);
                    }

                    public RecipientClickCallback(int index) {
                        super(0);
                        this.index = index;
                    }
                }
                // The click passes the recipient's own list index, while the row's position is
                // offset by 2. For example, the third recipient is built with position 4 but opens
                // the sheet with index 2.
                RecipientClickCallback recipientClickCallback = new RecipientClickCallback(index);
                ((LinearLayout) findCachedView(ViewIds.llPersonalInfo)).addView(new StopRowView(requireContext3, recipient, index + 2, stopCount, recipientsCount, null, true, false, recipientClickCallback));
                index = nextIndex;
            }
        }
    }

    /**
     * Fills every view from the injected booking; it does nothing when the booking is null. The
     * method reads the presenter several times and casts it, and the title path uses checkNotNull,
     * so a booking without a view model fails here.
     */
    public final void bindBooking() {
        if (booking == null) {
            return;
        }
        BookingFare booking = this.booking;
        Intrinsics.checkNotNull(booking);
        DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
        boolean z = false;
        // Shop-for-you bookings get a fixed title. All others use the view model's "delivery"
        // service name, or book_parcel when that name is null.
        if (deliveryInfo != null && deliveryInfo.isShopForYou()) {
            z = true;
        }
        if (z) {
            String string = getString(R.string.shop_for_you);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.shop_for_you)");
            setActivityTitle(string);
        } else {
            BaseViewModel presenter = getPresenter();
            Intrinsics.checkNotNull(presenter);
            String s = ((DeliveryDetailViewModel) presenter).getServiceName("delivery");
            if (s == null) {
                String string2 = getString(R.string.book_parcel);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.book_parcel)");
                s = string2;
            }
            setActivityTitle(s);
        }
        final BookingFare booking2 = this.booking;
        Intrinsics.checkNotNull(booking2);
        Calendar calendar = Calendar.getInstance();
        final Calendar calendar2 = Calendar.getInstance();
        DateUtils date = DateUtils.INSTANCE;
        String completedTime = booking2.getCompletedTime();
        if (completedTime == null) {
            // A null completion time becomes an empty string here and at each later formatting
            // call.
            completedTime = "";
        }
        calendar2.setTimeInMillis(date.parseDate(completedTime).getTime());
        // Field 5 is DAY_OF_MONTH, field 2 is MONTH and field 1 is YEAR. "Today" matches the day,
        // month and year. "Tomorrow" also checks the month, where
        // calendar already rolled forward. For example, on Jan 31 the next day becomes Feb 1.
        int day = calendar.get(5);
        int month = calendar.get(2);
        int year = calendar.get(1);
        // Calendar is lenient by default, so setting the day past the month's end rolls over into
        // the next month. calendar now holds tomorrow, and day2 is tomorrow's day of month.
        calendar.set(5, day + 1);
        final int day2 = calendar.get(5);
        // Today branch: the displayed text is the formatted time followed by the today string in
        // parentheses, built by "%s (%s)".
        if (day == calendar2.get(5) && month == calendar2.get(2) && year == calendar2.get(1)) {
            TextView textView = (TextView) findCachedView(ViewIds.tv_time);
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            final Object[] arrayOf = new Object[2];
            final DateUtils dateUtils = DateUtils.INSTANCE;
            String time = booking2.getCompletedTime();
            if (time == null) {
                time = "";
            }
            arrayOf[0] = dateUtils.formatDateTime(time, ((DeliveryDetailViewModel) getPresenter()).getTimeZone(), false);
            arrayOf[1] = getString(R.string.today);
            final String format = String.format("%s (%s)", Arrays.copyOf(arrayOf, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            textView.setText(format);
        } else if (day2 == calendar2.get(5) && calendar.get(2) == calendar2.get(2)) {
            TextView textView2 = (TextView) findCachedView(ViewIds.tv_time);
            StringCompanionObject stringCompanion2 = StringCompanionObject.INSTANCE;
            final Object[] arrayOf2 = new Object[2];
            final DateUtils dateUtils2 = DateUtils.INSTANCE;
            String time2 = booking2.getCompletedTime();
            if (time2 == null) {
                time2 = "";
            }
            arrayOf2[0] = dateUtils2.formatDateTime(time2, ((DeliveryDetailViewModel) getPresenter()).getTimeZone(), false);
            arrayOf2[1] = getString(R.string.tomorrow);
            final String format2 = String.format("%s (%s)", Arrays.copyOf(arrayOf2, 2));
            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
            textView2.setText(format2);
        } else {
            // Any other date shows only the formatted time, in the view model's time zone.
            TextView textView3 = (TextView) findCachedView(ViewIds.tv_time);
            DateUtils dateUtils3 = DateUtils.INSTANCE;
            String time3 = booking2.getCompletedTime();
            if (time3 == null) {
                time3 = "";
            }
            textView3.setText(dateUtils3.formatDateTime(time3, ((DeliveryDetailViewModel) getPresenter()).getTimeZone(), false));
        }
        TextView textView4 = (TextView) findCachedView(ViewIds.tv_order_id);
        StringCompanionObject stringCompanion3 = StringCompanionObject.INSTANCE;
        // The order id gets a leading '#'; for example, book id "A12" shows as "#A12", and a null
        // id shows as "#null".
        String format3 = String.format("#%s", Arrays.copyOf(new Object[]{booking2.getBookId()}, 1));
        Intrinsics.checkNotNullExpressionValue(format3, "format(format, *args)");
        textView4.setText(format3);
        CharSequence passengerAvatar = booking2.getPassengerAvatar();
        // An empty avatar path, or the default-avatar path, skips loading and hides the spinner.
        // Otherwise the image is fetched from the view model's base URL joined with the path.
        if (passengerAvatar == null || passengerAvatar.length() == 0 || Intrinsics.areEqual("images/avatar/avatarDefault.png", booking2.getPassengerAvatar())) {
            ProgressBar progressBar = (ProgressBar) findCachedView(ViewIds.pgPaxAvatar);
            Intrinsics.checkNotNullExpressionValue(progressBar, "pgPaxAvatar");
            UtilsKt.setInvisible(progressBar);
        } else {
            DeliveryDetailViewModel deliveryDetailViewModel = (DeliveryDetailViewModel) getPresenter();
            Intrinsics.checkNotNull(deliveryDetailViewModel);
            String url = Intrinsics.stringPlus(deliveryDetailViewModel.getAvatarBaseUrl(), booking2.getPassengerAvatar());
            RequestBuilder<Bitmap> avatarRequest = Glide.with(getActivity()).asBitmap().load(url);
            // Both callbacks only hide the spinner. Returning false lets Glide continue its normal
            // handling, putting the bitmap into the image view or applying its failure handling.
            final class PAxListener implements RequestListener<Bitmap> {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Intrinsics.checkNotNullParameter(e, "e");
                    Intrinsics.checkNotNullParameter(model, "model");
                    Intrinsics.checkNotNullParameter(target, "target");
                    ProgressBar progressBar = (ProgressBar) findCachedView(ViewIds.pgPaxAvatar);
                    Intrinsics.checkNotNullExpressionValue(progressBar, "pgPaxAvatar");
                    UtilsKt.setInvisible(progressBar);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Intrinsics.checkNotNullParameter(resource, "resource");
                    Intrinsics.checkNotNullParameter(model, "model");
                    Intrinsics.checkNotNullParameter(target, "target");
                    ProgressBar progressBar = (ProgressBar) findCachedView(ViewIds.pgPaxAvatar);
                    Intrinsics.checkNotNullExpressionValue(progressBar, "pgPaxAvatar");
                    UtilsKt.setInvisible(progressBar);
                    return false;
                }
            }

            avatarRequest.listener(new PAxListener());
            avatarRequest.into((CircleImageView) findCachedView(ViewIds.imvPaxAvatar));
        }
        CharSequence psgName = booking2.getPsgName();
        // A missing or empty name shows no_name. A named VIP passenger also gets the VIP icon as a
        // compound drawable on the name view.
        if (psgName != null && psgName.length() != 0) {
            TextView textView5 = (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvName);
            Intrinsics.checkNotNull(textView5);
            textView5.setText(booking2.getPsgName());
            if (booking2.isVipPassenger()) {
                com.qupworld.lib.ui.TextView textView6 = (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvName);
                Intrinsics.checkNotNullExpressionValue(textView6, "tvName");
                DialogBuilderFactory.setCompoundDrawables(textView6, 0, 0, R.drawable.ic_my_trips_vip, 0);
            }
        } else {
            TextView textView7 = (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvName);
            Intrinsics.checkNotNull(textView7);
            textView7.setText(getString(R.string.no_name));
        }
        BookingFare booking3 = this.booking;
        Intrinsics.checkNotNull(booking3);
        // bindPaymentMethod sets both the payment line and, for pending or cancelled bookings, the
        // tv_canceled banner.
        bindPaymentMethod(booking3);
        ((TextView) findCachedView(ViewIds.tv_fare_value)).setText(CurrencyFormatter.INSTANCE.format(booking2.getCurrencyISO(), booking2.getTotal()));
        // Promo views are hidden when the amount is 0 or less, or when the promo customer type is
        // "referral" whatever its amount. Otherwise an amount of 5.0 shows as "-" followed by 5.0
        // formatted in the booking currency.
        if (booking2.getPromoAmount() <= 0.0 || Intrinsics.areEqual("referral", booking2.getPromoCustomerType())) {
            hidePromoViews();
        } else {
            TextView textView8 = (TextView) findCachedView(ViewIds.tv_promo_value);
            StringCompanionObject stringCompanion4 = StringCompanionObject.INSTANCE;
            String format4 = String.format("-%s", Arrays.copyOf(new Object[]{CurrencyFormatter.INSTANCE.format(booking2.getCurrencyISO(), booking2.getPromoAmount())}, 1));
            Intrinsics.checkNotNullExpressionValue(format4, "format(format, *args)");
            textView8.setText(format4);
        }
        // Stop rows are bound last, after all header and payment views.
        bindStops(booking2);
    }

    @SuppressLint("InflateParams")
    public final void showEmailDialog() {
        FragmentActivity hostActivity = getActivity();
        AlertDialog dialog = null;
        AlertDialog.Builder builder;
        // With no host activity there is no builder and the dialog stays null. The view is still
        // inflated and the listeners are still attached, but nothing is shown, and each handler
        // skips closing a null dialog.
        if (hostActivity == null) {
            builder = null;
        } else {
            builder = UtilsKt.getMessageBarBuilder(hostActivity);
        }
        // Inflated with no parent, because the dialog supplies the container; this is why the
        // InflateParams lint warning is suppressed.
        View view = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        EditText edtEmail = (EditText) view.findViewById(R.id.edtMail);
        Button btnSend = (Button) view.findViewById(R.id.btnSend);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        ImageView imvClean = (ImageView) view.findViewById(R.id.imvClean);
        if (builder != null) {
            builder.setView(view);
        }
        if (builder != null) {
            dialog = builder.create();
        }
        if (dialog != null) {
            // Touches outside the dialog do not close it, so a typed address is not lost by a
            // stray tap.
            dialog.setCanceledOnTouchOutside(false);
        }
        Intrinsics.checkNotNullExpressionValue(btnSend, "btnSend");
        SendEmailClick onSendClick = new SendEmailClick(edtEmail, this, dialog);
        UtilsKt.setOnUserClickListener(btnSend, onSendClick);
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        DismissDialogClick onCancel = new DismissDialogClick(dialog);
        UtilsKt.setOnUserClickListener(btnCancel, onCancel);
        Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
        ClearEmailClick onClean = new ClearEmailClick(edtEmail, btnSend);
        UtilsKt.setOnUserClickListener(imvClean, onClean);
        Intrinsics.checkNotNullExpressionValue(edtEmail, "edtEmail");
        EmailTextChange onTextChanged = new EmailTextChange(btnSend);
        UtilsKt.setOnTextChangeListener(edtEmail, onTextChanged);
        // show() is called only after every listener is attached.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Does nothing when the fragment has no host activity, for example after it has been detached.
     */
    public final void showReceiptError() {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity != null) {
            ViewUtils.showAlertRes(hostActivity, R.string.send_receipt_error, false);
        }
    }

    /**
     * The success message includes the address the view model reported; like the error path, it is
     * skipped without an activity.
     */
    public final void showReceiptSent(String email) {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity != null) {
            String string = getString(R.string.send_receipt_ok, email);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.send_receipt_ok, email)");
            UtilsKt.showInfo(hostActivity, string, false);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Maps a view id to the view found for it in the current root view; it is filled lazily by
     * findCachedView.
     */
    public Map<Integer, View> viewCache;

    {
        viewCache = new LinkedHashMap();
    }

    /**
     * Returns the cached view for the id, or looks it up in the current root view and caches a
     * hit. Misses are never cached, so a view added later can still be found. With no root view,
     * or an id absent from it, the result is null, and callers that cast and dereference it will
     * fail.
     */
    public View findCachedView(final int i) {
        Map<Integer, View> map = this.viewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = this.getView();
            if (view2 != null) {
                view = view2.findViewById(i);
                if (view != null) {
                    map.put(Integer.valueOf(i), view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the hierarchy is torn down, so the next onViewCreated cannot
        // get views belonging to the destroyed layout.
        clearViewCache();
    }
}
