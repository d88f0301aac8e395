/*
 * Shows the detail screen for one food or mart delivery order. It fills the layout from an
 * injected BookingFare, adds one row per stop, and offers dialogs for the fees, for emailing a
 * receipt and for reporting an issue. onViewCreated drives setup: it resolves the two service
 * titles and returns early when no booking is injected. Otherwise it subscribes to the presenter's
 * receipt and report-issue LiveData, wires the bottom sheet, binds the order and attaches the
 * click listeners. The order-info bottom sheet and the mail menu item share state: expanding the
 * sheet hides the mail item and shows the summary title, and collapsing restores both. Views are
 * found through a per-view cache that onDestroyView clears.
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

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.qupworld.lib.ui.QUpBottomSheetBehavior;

import de.hdodenhof.circleimageview.CircleImageView;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Typed on DeliveryDetailViewModel, so each presenter call below casts getPresenter() to that
 * type.
 */
public final class OrderDetailFragment extends BaseAppFragment<DeliveryDetailViewModel> {

    /**
     * The order being shown. It may be null, so most methods check it first, and onViewCreated
     * binds nothing and registers nothing when it is null.
     */
    @Inject
    public BookingFare booking;
    /**
     * Set by setupBottomSheet from the frOrderInfo container. It stays null before that, or for
     * good when booking is null, so every use checks it.
     */
    public QUpBottomSheetBehavior<?> bottomSheetBehavior;
    /**
     * Titles for the two services, filled in onViewCreated from the presenter's service titles
     * with string-resource fallbacks. The empty defaults are only seen before that point.
     */
    public String foodTitle = "";
    public String martTitle = "";
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the options menu exists. The
     * bottom-sheet listener checks it before toggling visibility.
     */
    public MenuItem mailMenuItem;
    public final int layoutId = R.layout.history_food_detail_frag;
    // Caches looked-up views by id until the view is destroyed.
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public OrderDetailFragment() {
        super();
    }

    /**
     * Observer target for the presenter's report-issue event. The subject is report_issues_subject
     * filled with the presenter's subject argument and the book id, which is null without a
     * booking. The dialog is shown through the child fragment manager, so it belongs to this
     * fragment.
     */
    public static final void showReportIssueDialog(OrderDetailFragment this$0, Boolean show) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String reportIssueSubject = this$0.getString(R.string.report_issues_subject, ((DeliveryDetailViewModel) this$0.getPresenter()).getReportSubjectArg(), this$0.booking == null ? null : this$0.booking.getBookId());
        Intrinsics.checkNotNullExpressionValue(reportIssueSubject, "getString(\n             ….bookId\n                )");
        ReportIssueDialog reportIssueDialog = new ReportIssueDialog(reportIssueSubject, (DeliveryDetailViewModel) this$0.getPresenter(), this$0);
        reportIssueDialog.show(this$0.getChildFragmentManager(), null);
    }

    /**
     * Static accessors used by the anonymous listeners below. Each returns the field as it is at
     * call time, so a listener also sees values assigned after it was created, such as the menu
     * item.
     */
    public static final QUpBottomSheetBehavior<?> getBottomSheetBehavior(OrderDetailFragment fragment) {
        return fragment.bottomSheetBehavior;
    }

    public static final MenuItem getMailMenuItem(OrderDetailFragment fragment) {
        return fragment.mailMenuItem;
    }

    public static final String getFoodTitle(OrderDetailFragment fragment) {
        return fragment.foodTitle;
    }

    public static final String getMartTitle(OrderDetailFragment fragment) {
        return fragment.martTitle;
    }

    /**
     * Click targets: view-order opens the order-info sheet and more opens the fees dialog.
     */
    public static final void onViewOrderClicked(OrderDetailFragment fragment) {
        fragment.showOrderInfo();
    }

    public static final void onMoreClicked(OrderDetailFragment fragment) {
        fragment.showFeesDialog();
    }

    /**
     * Success observer. The email emitted by getSendReceiptSuccess is inserted into
     * send_receipt_ok. Nothing is shown once the fragment has no activity.
     */
    public static final void onReceiptSent(OrderDetailFragment this$0, String email) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        FragmentActivity activity = this$0.getActivity();
        if (activity != null) {
            String str = this$0.getString(R.string.send_receipt_ok, email);
            Intrinsics.checkNotNullExpressionValue(str, "getString(R.string.send_receipt_ok, it)");
            UtilsKt.showInfo(activity, str, false);
        }
    }

    /**
     * Error observer. The emitted error is not inspected; a fixed send_receipt_error alert is
     * shown if an activity is attached.
     */
    public static final void onReceiptError(OrderDetailFragment this$0, Object error) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        FragmentActivity activity = this$0.getActivity();
        if (activity != null) {
            ViewUtils.showAlertRes(activity, R.string.send_receipt_error, false);
        }
    }

    @Override
    public boolean isHandlingBack() {
        // 3 and 4 are BottomSheetBehavior's STATE_EXPANDED and STATE_COLLAPSED. Back first
        // collapses an expanded order-info sheet and reports the press as handled. In any other
        // state, or before the sheet is set up, false leaves back to the caller.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == 3) {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setState(4);
            }
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The mail item is kept so the sheet listener can hide it while the sheet is expanded.
        inflater.inflate(R.menu.action_mail, menu);
        mailMenuItem = menu.findItem(R.id.actionMail);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Any item other than the mail action finishes the host activity. True is returned for
        // every item, so the selection is always consumed.
        if (item.getItemId() == R.id.actionMail) {
            showMailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Runs before the booking check, so the mail menu appears even when no booking is bound.
        setHasOptionsMenu(true);
        // The titles are resolved before the booking check so the sheet listener and bindOrder can
        // use them. A null service title falls back to book_food or book_mart.
        String eatServiceTitle = ((DeliveryDetailViewModel) getPresenter()).getServiceTitle("food");
        if (eatServiceTitle == null) {
            eatServiceTitle = getString(R.string.book_food);
            Intrinsics.checkNotNullExpressionValue(eatServiceTitle, "getString(R.string.book_food)");
        }
        foodTitle = eatServiceTitle;
        String martServiceTitle = ((DeliveryDetailViewModel) getPresenter()).getServiceTitle("mart");
        if (martServiceTitle == null) {
            martServiceTitle = getString(R.string.book_mart);
            Intrinsics.checkNotNullExpressionValue(martServiceTitle, "getString(R.string.book_mart)");
        }
        martTitle = martServiceTitle;
        // Without a booking nothing below runs: no observers, no bottom sheet, no bound data and
        // no click listeners.
        if (booking == null) {
            return;
        }
        BookingLiveData receiptSentLiveData = ((DeliveryDetailViewModel) getPresenter()).getSendReceiptSuccess();
        if (receiptSentLiveData != null) {
            // Each observer uses the view lifecycle owner, so it stops with the view and is
            // registered again each time the view is created.
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
            Observer<String> observer = email -> onReceiptSent(this, email);
            receiptSentLiveData.observe(viewLifecycleOwner, observer);
        }
        BookingLiveData receiptErrorLiveData = ((DeliveryDetailViewModel) getPresenter()).getSendReceiptError();
        if (receiptErrorLiveData != null) {
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
            Observer<Object> observer = error -> onReceiptError(this, error);
            receiptErrorLiveData.observe(viewLifecycleOwner, observer);
        }
        BookingLiveData reportIssueLiveData = ((DeliveryDetailViewModel) getPresenter()).getReportIssueEvent();
        if (reportIssueLiveData != null) {
            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
            Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
            Observer<Boolean> observer = show -> showReportIssueDialog(this, show);
            reportIssueLiveData.observe(viewLifecycleOwner, observer);
        }
        // setupBottomSheet has to run before the view-order click can fire, because showOrderInfo
        // expands bottomSheetBehavior. bindOrder only fills views.
        setupBottomSheet();
        bindOrder();
        TextView tvViewOrder = (TextView) findCachedView(ViewIds.tvViewOrder);
        Intrinsics.checkNotNullExpressionValue(tvViewOrder, "tvViewOrder");
        Function1<View, Unit> onViewOrderClick = (Function1<View, Unit>) new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onViewOrderClicked(OrderDetailFragment.this);
                return Unit.INSTANCE;
            }
        };
        UtilsKt.setOnUserClickListener(tvViewOrder, onViewOrderClick);
        ImageView imvMore = (ImageView) findCachedView(ViewIds.imvMore);
        Intrinsics.checkNotNullExpressionValue(imvMore, "imvMore");
        Function1<View, Unit> onMoreClick = (Function1<View, Unit>) new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                onMoreClicked(OrderDetailFragment.this);
                return Unit.INSTANCE;
            }
        };
        UtilsKt.setOnUserClickListener(imvMore, onMoreClick);
    }

    public final void showOrderInfo() {
        // Each call creates a new PackageInfoSheet for the current booking, places it in
        // frOrderInfo through the child fragment manager, then expands the sheet. The expand
        // triggers the listener that hides the mail item and sets the order_summary title.
        PackageInfoSheet detailSheet = new PackageInfoSheet();
        detailSheet.setBooking(booking);
        FragmentManager childFragmentManager = getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
        FragmentNavigator.INSTANCE.addFragment(childFragmentManager, detailSheet, R.id.frOrderInfo);
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(3);
        }
    }

    public final void setupBottomSheet() {
        // BottomSheetBehavior.from throws if frOrderInfo's layout params carry no
        // BottomSheetBehavior. The cast throws unless the layout declares QUpBottomSheetBehavior
        // on that view.
        int frameId = ViewIds.frOrderInfo;
        FrameLayout frameLayout = (FrameLayout) findCachedView(frameId);
        BottomSheetBehavior from = BottomSheetBehavior.from(frameLayout);
        QUpBottomSheetBehavior<?> behavior = (QUpBottomSheetBehavior) from;
        bottomSheetBehavior = behavior;
        if (behavior != null) {
            // Swiping is turned off on the sheet; showOrderInfo expands it and isHandlingBack
            // collapses it.
            behavior.setSwipeEnabled(false);
        }
        QUpBottomSheetBehavior<?> qUpBottomSheetBehavior = bottomSheetBehavior;
        if (qUpBottomSheetBehavior != null) {
            UtilsKt.setBottomSheetListener(qUpBottomSheetBehavior, null, new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer newState) {
                    // newState is not read; the state is taken back from the behavior. Expanded
                    // (3) hides the mail item and shows order_summary. Collapsed (4) shows the
                    // mail item and restores the service title: the food title for "food" and the
                    // mart title otherwise, as in bindOrder. Other states change nothing.
                    Integer state = OrderDetailFragment.getBottomSheetBehavior(OrderDetailFragment.this) == null ? null : Integer.valueOf(OrderDetailFragment.getBottomSheetBehavior(OrderDetailFragment.this).getState());
                    if (state != null && state.intValue() == 3) {
                        if (OrderDetailFragment.getMailMenuItem(OrderDetailFragment.this) != null) {
                            OrderDetailFragment.getMailMenuItem(OrderDetailFragment.this).setVisible(false);
                        }
                        OrderDetailFragment fragment = OrderDetailFragment.this;
                        String string = fragment.getString(R.string.order_summary);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.order_summary)");
                        fragment.setActivityTitle(string);
                    } else if (state != null && state.intValue() == 4) {
                        if (OrderDetailFragment.getMailMenuItem(OrderDetailFragment.this) != null) {
                            OrderDetailFragment.getMailMenuItem(OrderDetailFragment.this).setVisible(true);
                        }
                        if (Intrinsics.areEqual(booking == null ? null : booking.getCarTypeService(), "food")) {
                            setActivityTitle(OrderDetailFragment.getFoodTitle(OrderDetailFragment.this));
                        } else {
                            setActivityTitle(OrderDetailFragment.getMartTitle(OrderDetailFragment.this));
                        }
                    }
                    return Unit.INSTANCE;
                }
            });
        }
    }

    public final void bindPaymentMethod(BookingFare booking) {
        // Three outcomes. A pending booking shows the banner with pending_payment and the label of
        // the first requested payment type. A null transaction status shows personal_card. Any
        // other status is decided by the switch.
        if (booking.isPending()) {
            TextView tvCanceled = (TextView) findCachedView(ViewIds.tv_canceled);
            Intrinsics.checkNotNullExpressionValue(tvCanceled, "tv_canceled");
            UtilsKt.setVisible(tvCanceled);
            ((TextView) findCachedView(ViewIds.tv_canceled)).setText(R.string.pending_payment);
            ((TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(Booking.BookCompanion.paymentLabelRes(booking.getFirstRqPaymentType()));
        } else if (booking.getTransactionStatus() == null) {
            ((TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(getString(R.string.personal_card));
        } else {
            // Lower-casing with Locale.US keeps the match independent of the device locale. For
            // example, "CashBySender" becomes "cashbysender".
            switch (booking.getTransactionStatus().toLowerCase(Locale.US)) {
                // Canceled, incident and no-show bookings show the banner with a paid-by text
                // chosen from the status and the canceller. The method field shows the requested
                // payment label.
                case "canceled":
                case "incident":
                case "noshow":
                    TextView tvCanceled2 = (TextView) findCachedView(ViewIds.tv_canceled);
                    Intrinsics.checkNotNullExpressionValue(tvCanceled2, "tv_canceled");
                    UtilsKt.setVisible(tvCanceled2);
                    TextView tv_canceled = (TextView) findCachedView(ViewIds.tv_canceled);
                    Intrinsics.checkNotNull(tv_canceled);
                    tv_canceled.setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    ((TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(Booking.BookCompanion.paymentLabelRes(booking.getFirstRqPaymentType()));
                    break;
                // These statuses put the paid-by text into the method field and show no banner.
                case "prepaid":
                case "applepay":
                case "fleetcard":
                case "cash":
                case "tngewallet":
                case "vippsewallet":
                case "paxwallet":
                case "qrcode":
                case "cashbysender":
                case "cashbyrecipient":
                case "directbilling":
                    ((TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(BookingFare.Companion.getPaidByTextRes(booking.getTransactionStatus(), booking.getCanceller()));
                    break;
                // Any unlisted status falls back to personal_card, the same text as a null status.
                default:
                    ((TextView) findCachedView(ViewIds.tvPaymentMethodValue)).setText(getString(R.string.personal_card));
                    break;
            }
        }
    }

    /**
     * Appends stop rows to llPersonalInfo in the order pickup, merchants, recipients, without
     * removing earlier rows, so it runs once per created view. Nothing is added when the fare has
     * no delivery info.
     */
    public final void addDeliveryViews(BookingFare fare) {
        DeliveryInfo deliveryInfo = fare.getDeliveryInfo();
        if (deliveryInfo == null) {
            return;
        }
        ArrayList<DeliveryInfo.Recipient> allRecipients = deliveryInfo.getRecipients();
        // totalStop counts recipients only; a null list gives 0.
        int totalStop = allRecipients == null ? 0 : allRecipients.size();
        int userType = ((DeliveryDetailViewModel) getPresenter()).getUserType();
        // Shop-for-you uses the first merchant only. An empty merchant list gives null.
        DeliveryInfo.Merchant shopForYouMerchant = deliveryInfo.isShopForYou() && deliveryInfo.getMerchants() != null && !deliveryInfo.getMerchants().isEmpty() ? deliveryInfo.getMerchants().get(0) : null;
        // Reads the field booking, not fare; bindOrder passes the same object.
        boolean isEatService = booking == null ? false : booking.isFood();
        // The pickup row has index 0 and is skipped when the pickup or its address is null. Only
        // this row receives shopForYouMerchant. The trailing callback does nothing here, as in the
        // other rows.
        if (deliveryInfo.getPickup() != null && deliveryInfo.getPickup().getAddress() != null) {
            Context context = requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            StopRowView stopRowView = new StopRowView(context, deliveryInfo.getPickup(), 0, userType, totalStop, shopForYouMerchant, true, isEatService, (Function0<Unit>) new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    return Unit.INSTANCE;
                }
            });
            ((LinearLayout) findCachedView(ViewIds.llPersonalInfo)).addView(stopRowView);
        }
        ArrayList<DeliveryInfo.Merchant> merchant = deliveryInfo.getMerchants();
        if (merchant != null) {
            // Every merchant row gets index 1, so several merchants share one index.
            for (DeliveryInfo.Merchant aMerchant : merchant) {
                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                StopRowView stopRowView2 = new StopRowView(context, aMerchant, 1, userType, totalStop, null, true, isEatService, (Function0<Unit>) new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return Unit.INSTANCE;
                    }
                });
                ((LinearLayout) findCachedView(ViewIds.llPersonalInfo)).addView(stopRowView2);
            }
        }
        ArrayList<DeliveryInfo.Recipient> recipients = deliveryInfo.getRecipients();
        if (recipients != null) {
            int counter = 0;
            for (DeliveryInfo.Recipient recipient : recipients) {
                int index = counter;
                counter++;
                // Recipients start at index 2 in list order: three recipients get 2, 3 and 4, with
                // totalStop 3.
                int stopIndex = index + 2;
                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                StopRowView stopRowView3 = new StopRowView(context, recipient, stopIndex, userType, totalStop, null, true, isEatService, (Function0<Unit>) new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return Unit.INSTANCE;
                    }
                });
                ((LinearLayout) findCachedView(ViewIds.llPersonalInfo)).addView(stopRowView3);
            }
        }
    }

    /**
     * Fills every order field from the booking, then binds the payment method and the stop rows.
     * Returns early when booking is null.
     */
    public final void bindOrder() {
        if (booking == null) {
            return;
        }
        // Only "food" selects the food title; any other service, null included, selects the mart
        // title.
        if (Intrinsics.areEqual(booking == null ? null : booking.getCarTypeService(), "food")) {
            setActivityTitle(foodTitle);
        } else {
            setActivityTitle(martTitle);
        }
        // The local booking shadows the field from here on and refers to the same object. Subtotal
        // shows itemValue, applicable fee shows total and total shows totalOrder, each formatted
        // with the booking's currency ISO code.
        BookingFare bookingFare = booking;
        Intrinsics.checkNotNull(bookingFare);
        BookingFare booking = bookingFare;
        ((TextView) findCachedView(ViewIds.tvSubTotalValue)).setText(CurrencyFormatter.INSTANCE.format(booking.getCurrencyISO(), booking.getItemValue()));
        ((TextView) findCachedView(ViewIds.tvApplicableFeeValue)).setText(CurrencyFormatter.INSTANCE.format(booking.getCurrencyISO(), booking.getTotal()));
        ((TextView) findCachedView(ViewIds.tvTotalValue)).setText(CurrencyFormatter.INSTANCE.format(booking.getCurrencyISO(), booking.getTotalOrder()));
        TextView tvOrderId = (TextView) findCachedView(ViewIds.tv_order_id);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // The book id gets a '#' prefix: "A123" becomes "#A123".
        String format = String.format("#%s", Arrays.copyOf(new Object[]{booking.getBookId()}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        tvOrderId.setText(format);
        CharSequence bookingNotes = booking.getBookingNotes();
        // Null and empty notes both count as empty.
        boolean notesEmpty = false;
        if (bookingNotes == null || bookingNotes.length() == 0) {
            notesEmpty = true;
        }
        if (!notesEmpty) {
            ((TextView) findCachedView(ViewIds.tvNote)).setText(booking.getBookingNotes());
            TextView tvNote = (TextView) findCachedView(ViewIds.tvNote);
            Intrinsics.checkNotNullExpressionValue(tvNote, "tvNote");
            // With notes, tvNote gets the note icon, and a click opens the full note in a styled
            // message. A note that has become null there shows as an empty string.
            DialogBuilderFactory.setDrawableWithClick(tvNote, R.drawable.ic_note, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        String bookingNotes = booking.getBookingNotes();
                        UtilsKt.showStyledMessage(activity, R.string.note, bookingNotes == null ? "" : bookingNotes);
                    }
                    return Unit.INSTANCE;
                }
            });
        } else {
            // Without notes, both the note container and its text are made invisible.
            View viewNote = findCachedView(ViewIds.viewNote);
            Intrinsics.checkNotNullExpressionValue(viewNote, "viewNote");
            UtilsKt.setInvisible(viewNote);
            TextView tvNote2 = (TextView) findCachedView(ViewIds.tvNote);
            Intrinsics.checkNotNullExpressionValue(tvNote2, "tvNote");
            UtilsKt.setInvisible(tvNote2);
        }
        Calendar currentCal = Calendar.getInstance();
        Calendar itemCal = Calendar.getInstance();
        itemCal.setTimeInMillis(DateUtils.INSTANCE.parseDate(booking.getCompletedTime() == null ? "" : booking.getCompletedTime()).getTime());
        // Field 5 is Calendar.DATE, the day of month. Setting day plus one on the lenient calendar
        // rolls over: on 31 January it becomes 1 February, so tomorrowDay is 1 and currentCal now
        // sits in February. This is why the today check takes month and year from fresh Calendar
        // instances.
        int todayDay = currentCal.get(5);
        currentCal.set(5, currentCal.get(5) + 1);
        int tomorrowDay = currentCal.get(5);
        // The day of month, month and year are all compared with today. Only a completed time on
        // today's date gets the "today" suffix.
        if (todayDay == itemCal.get(5) && Calendar.getInstance().get(Calendar.MONTH) == itemCal.get(Calendar.MONTH) && Calendar.getInstance().get(Calendar.YEAR) == itemCal.get(Calendar.YEAR)) {
            // Today branch: the completed time, formatted in the presenter's time zone, followed
            // by the today label in parentheses.
            TextView tvTime = (TextView) findCachedView(ViewIds.tv_time);
            StringCompanionObject todayCompanion = StringCompanionObject.INSTANCE;
            DateUtils dateUtils = DateUtils.INSTANCE;
            String completedTime = booking.getCompletedTime();
            tvTime.setText(String.format("%s (%s)", Arrays.copyOf(new Object[]{dateUtils.formatDateTime(completedTime == null ? "" : completedTime, ((DeliveryDetailViewModel) getPresenter()).getTimeZone(), false), getString(R.string.today)}, 2)));
        } else if (tomorrowDay == itemCal.get(5) && currentCal.get(Calendar.MONTH) == itemCal.get(Calendar.MONTH)) {
            // Reached when the day of month and month match currentCal, which is now one day
            // ahead. With today 31 January and completion on 1 February, the text gets the
            // tomorrow label.
            TextView tvTime = (TextView) findCachedView(ViewIds.tv_time);
            StringCompanionObject tomorrowCompanion = StringCompanionObject.INSTANCE;
            DateUtils dateUtils = DateUtils.INSTANCE;
            String completedTime = booking.getCompletedTime();
            tvTime.setText(String.format("%s (%s)", Arrays.copyOf(new Object[]{dateUtils.formatDateTime(completedTime == null ? "" : completedTime, ((DeliveryDetailViewModel) getPresenter()).getTimeZone(), false), getString(R.string.tomorrow)}, 2)));
        } else {
            // Any other date shows only the formatted time.
            TextView tvTime = (TextView) findCachedView(ViewIds.tv_time);
            DateUtils dateUtils = DateUtils.INSTANCE;
            String completedTime = booking.getCompletedTime();
            tvTime.setText(dateUtils.formatDateTime(completedTime == null ? "" : completedTime, ((DeliveryDetailViewModel) getPresenter()).getTimeZone(), false));
        }
        // No avatar request is made for a null or empty path or the default avatar path; only the
        // progress bar is hidden.
        if ((booking.getPassengerAvatar() == null || booking.getPassengerAvatar().length() == 0) || Intrinsics.areEqual("images/avatar/avatarDefault.png", booking.getPassengerAvatar())) {
            ProgressBar pgPaxAvatar = (ProgressBar) findCachedView(ViewIds.pgPaxAvatar);
            Intrinsics.checkNotNullExpressionValue(pgPaxAvatar, "pgPaxAvatar");
            UtilsKt.setInvisible(pgPaxAvatar);
        } else {
            // The URL is the presenter's avatar base URL followed by the booking's avatar path.
            String avatarUrl = Intrinsics.stringPlus(((DeliveryDetailViewModel) getPresenter()).getAvatarBaseUrl(), booking.getPassengerAvatar());
            RequestBuilder<Bitmap> request = Glide.with(getActivity()).asBitmap().load(avatarUrl);
            // Both callbacks hide the progress bar and return false, so Glide still goes on to
            // update the target itself.
            request.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    Intrinsics.checkNotNullParameter(resource, "resource");
                    Intrinsics.checkNotNullParameter(model, "model");
                    Intrinsics.checkNotNullParameter(target, "target");
                    ProgressBar pgPaxAvatar = (ProgressBar) findCachedView(ViewIds.pgPaxAvatar);
                    Intrinsics.checkNotNullExpressionValue(pgPaxAvatar, "pgPaxAvatar");
                    UtilsKt.setInvisible(pgPaxAvatar);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Intrinsics.checkNotNullParameter(e, "e");
                    Intrinsics.checkNotNullParameter(model, "model");
                    Intrinsics.checkNotNullParameter(target, "target");
                    ProgressBar pgPaxAvatar = (ProgressBar) findCachedView(ViewIds.pgPaxAvatar);
                    Intrinsics.checkNotNullExpressionValue(pgPaxAvatar, "pgPaxAvatar");
                    UtilsKt.setInvisible(pgPaxAvatar);
                    return false;
                }
            });
            request.into((CircleImageView) findCachedView(ViewIds.imvPaxAvatar));
        }
        // A null or empty name shows no_name. The VIP icon is added only when a name exists and
        // isVipPassenger is true.
        if (booking.getPsgName() == null || booking.getPsgName().length() == 0) {
            com.qupworld.lib.ui.TextView nameView = (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvName);
            Intrinsics.checkNotNull(nameView);
            nameView.setText(getString(R.string.no_name));
        } else {
            com.qupworld.lib.ui.TextView nameView = (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvName);
            Intrinsics.checkNotNull(nameView);
            nameView.setText(booking.getPsgName());
            if (booking.isVipPassenger()) {
                com.qupworld.lib.ui.TextView tvName = (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvName);
                Intrinsics.checkNotNullExpressionValue(tvName, "tvName");
                DialogBuilderFactory.setCompoundDrawables(tvName, 0, 0, R.drawable.ic_my_trips_vip, 0);
            }
        }
        // The delivery item count is converted to a string and inserted into order_items.
        TextView tvOrderItem = (TextView) findCachedView(ViewIds.tvOrderItem);
        Object[] args = new Object[1];
        DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
        args[0] = String.valueOf(deliveryInfo == null ? null : Integer.valueOf(deliveryInfo.getItemsCount()));
        tvOrderItem.setText(getString(R.string.order_items, args));
        // bindPaymentMethod gets the field and addDeliveryViews the local; both hold the same
        // booking.
        BookingFare currentBooking = this.booking;
        Intrinsics.checkNotNull(currentBooking);
        bindPaymentMethod(currentBooking);
        addDeliveryViews(booking);
    }

    @SuppressLint("InflateParams")
    public final void showFeesDialog() {
        if (booking == null) {
            return;
        }
        FragmentActivity activityRef = getActivity();
        AlertDialog.Builder builder = activityRef == null ? null : UtilsKt.getMessageBarBuilder(activityRef);
        View rootView = getLayoutInflater().inflate(R.layout.applicable_fees_dialog, null, false);
        TextView tvDeliveryFee = rootView.findViewById(R.id.tvDeliveryFee);
        TextView tvTechFee = rootView.findViewById(R.id.tvTechFee);
        TextView tvTitlePromo = rootView.findViewById(R.id.tvTitlePromo);
        TextView tvTax = rootView.findViewById(R.id.tvTax);
        TextView tvPromo = rootView.findViewById(R.id.tvPromo);
        TextView tvApplicableFee = rootView.findViewById(R.id.tvApplicableFee);
        Button btnClose = rootView.findViewById(R.id.btnClose);
        BookingFare currentBooking = booking;
        Intrinsics.checkNotNull(currentBooking);
        // The promo row is hidden for a non-positive amount or a referral customer type. Otherwise
        // it shows the formatted amount with a leading minus sign.
        if (currentBooking.getPromoAmount() <= 0.0d || Intrinsics.areEqual("referral", currentBooking.getPromoCustomerType())) {
            Intrinsics.checkNotNullExpressionValue(tvTitlePromo, "tvTitlePromo");
            UtilsKt.setInvisible(tvTitlePromo);
            Intrinsics.checkNotNullExpressionValue(tvPromo, "tvPromo");
            UtilsKt.setInvisible(tvPromo);
        } else {
            String str = "-%s";
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] args = {CurrencyFormatter.INSTANCE.format(currentBooking.getCurrencyISO(), currentBooking.getPromoAmount())};
            String format = String.format(str, Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            tvPromo.setText(format);
        }
        double subTotal = currentBooking.getSubTotal();
        double promoAmount = currentBooking.getPromoAmount();
        // For founder-fund bookings the delivery fee excludes the promo: subtotal 20 with promo 5
        // shows 15. Otherwise it shows 20.
        if (currentBooking.isFounderFund()) {
            subTotal -= promoAmount;
        }
        tvDeliveryFee.setText(CurrencyFormatter.INSTANCE.format(currentBooking.getCurrencyISO(), subTotal));
        tvTechFee.setText(CurrencyFormatter.INSTANCE.format(currentBooking.getCurrencyISO(), currentBooking.getTechFee()));
        tvTax.setText(CurrencyFormatter.INSTANCE.format(currentBooking.getCurrencyISO(), currentBooking.getTax()));
        // Uses total, the same value bindOrder shows as the applicable fee.
        tvApplicableFee.setText(CurrencyFormatter.INSTANCE.format(currentBooking.getCurrencyISO(), currentBooking.getTotal()));
        if (builder != null) {
            builder.setView(rootView);
        }
        AlertDialog mddialog = builder == null ? null : builder.create();
        if (mddialog != null) {
            // Touches outside do not close the dialog; only btnClose cancels it.
            mddialog.setCanceledOnTouchOutside(false);
        }
        Intrinsics.checkNotNullExpressionValue(btnClose, "btnClose");
        UtilsKt.setOnUserClickListener(btnClose, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                if (mddialog != null) {
                    mddialog.cancel();
                }
                return Unit.INSTANCE;
            }
        });
        if (mddialog != null) {
            mddialog.show();
        }
    }

    @SuppressLint("InflateParams")
    public final void showMailDialog() {
        FragmentActivity activityRef = getActivity();
        AlertDialog.Builder builder = activityRef == null ? null : UtilsKt.getMessageBarBuilder(activityRef);
        View rootView = getLayoutInflater().inflate(R.layout.send_mail_dialog, null, false);
        EditText edtEmail = rootView.findViewById(R.id.edtMail);
        Button btnSend = rootView.findViewById(R.id.btnSend);
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        ImageView imvClean = rootView.findViewById(R.id.imvClean);
        if (builder != null) {
            builder.setView(rootView);
        }
        AlertDialog mddialog = builder == null ? null : builder.create();
        if (mddialog != null) {
            mddialog.setCanceledOnTouchOutside(false);
        }
        Intrinsics.checkNotNullExpressionValue(btnSend, "btnSend");
        UtilsKt.setOnUserClickListener(btnSend, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                String text = edtEmail.getText().toString();
                int length = text.length() - 1;
                int startIndex = 0;
                boolean startFound = false;
                // Trims whitespace and control characters from both ends.
                trimLoop:
                while (true) {
                    boolean z = false;
                    if (startIndex <= length) {
                        char ch = text.charAt(!startFound ? startIndex : length);
                        // Characters at or below the space code point count as blank.
                        z = Intrinsics.compare(ch, 32) <= 0;
                        if (!startFound) {
                            if (!z) {
                                startFound = true;
                            } else {
                                startIndex++;
                            }
                        } else if (!z) {
                            break trimLoop;
                        } else {
                            length--;
                        }
                    } else {
                        break trimLoop;
                    }
                }
                String email = text.subSequence(startIndex, length + 1).toString();
                // With no booking nothing is sent and the dialog closes. The mail menu item can open
                // this dialog even when onViewCreated returned early because booking was null.
                if (booking == null) {
                    if (mddialog != null) {
                        mddialog.cancel();
                    }
                    return Unit.INSTANCE;
                }
                // The null check throws if the book id is null. sendReceipt gets the trimmed
                // email, the book id and the fixed argument 6, and the dialog closes at once
                // without waiting for the result.
                String bookId = booking.getBookId();
                Intrinsics.checkNotNull(bookId);
                ((DeliveryDetailViewModel) getPresenter()).sendReceipt(email, bookId, 6);
                if (mddialog != null) {
                    mddialog.cancel();
                }
                return Unit.INSTANCE;
            }
        });
        Intrinsics.checkNotNullExpressionValue(btnCancel, "btnCancel");
        UtilsKt.setOnUserClickListener(btnCancel, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                if (mddialog != null) {
                    mddialog.cancel();
                }
                return Unit.INSTANCE;
            }
        });
        Intrinsics.checkNotNullExpressionValue(imvClean, "imvClean");
        UtilsKt.setOnUserClickListener(imvClean, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                Intrinsics.checkNotNullParameter(it, "it");
                edtEmail.getText().clear();
                // Clearing the field also disables send directly.
                btnSend.setEnabled(false);
                return Unit.INSTANCE;
            }
        });
        Intrinsics.checkNotNullExpressionValue(edtEmail, "edtEmail");
        UtilsKt.setOnTextChangeListener(edtEmail, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // Send is enabled only while the untrimmed text passes EmailValidator; the send
                // click trims it again before use.
                btnSend.setEnabled(EmailValidator.INSTANCE.isValid(it));
                return Unit.INSTANCE;
            }
        });
        if (mddialog != null) {
            mddialog.show();
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns the cached view for the id, or else finds it under getView() and caches it. With no
     * root view or an unknown id, the result is null and nothing is cached, so callers that cast
     * and use the result need ids present in the layout.
     */
    public View findCachedView(int id) {
        Map<Integer, View> viewCache = this.viewCache;
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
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
        // Clearing after super.onDestroyView drops references to the destroyed hierarchy, so views
        // from the next created view are looked up fresh.
        clearViewCache();
    }
}
