/*
 * Shows a paged fare report list with a totals panel, using the injected report filter for dates,
 * payment type and currency. onViewCreated connects the list scroll, pull-to-refresh and the retry
 * label to loadReports, which asks the presenter for one page at the current offset. Results
 * arrive on the presenter's BookingLiveData streams, observed against the view lifecycle owner,
 * and go to handleResponse, showEmptyState, showError or the mail result methods. The offset and
 * loading fields are shared between onScroll and those handlers to gate paging. Views are looked
 * up through viewCache until onDestroyView clears the cache and resets paging. The mail menu item
 * opens a dialog whose listeners send the report through the presenter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qupworld.lib.ui.TextView;

import global.taas.wez.driver.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Unit;

/**
 * Also acts as the list's scroll listener, which drives paging and enables pull-to-refresh.
 */
public final class ReportFareDetailFragment extends BaseAppFragment<ReportFareDetailViewModel>
        implements AbsListView.OnScrollListener {

    /**
     * Null until handleResponse gets a page that has tickets and a non-null total. Later pages are
     * appended to this adapter, and onDestroyView sets it back to null.
     */
    public ReportDetailAdapter adapter;

    /**
     * Rows requested per page. onScroll asks for more only when the adapter holds exactly offset +
     * pageSize rows, that is, when the last page came back full.
     */
    public int pageSize = 20;

    /**
     * Set by onScroll while a next-page request is pending. A non-empty response, showError, a
     * refresh or onDestroyView clears it. While it is set, showEmptyState leaves the rows already
     * shown in place.
     */
    public boolean loading;

    /**
     * Index of the first row to request. It starts at 0 and grows by pageSize for each extra page:
     * 0, 20, 40.
     */
    public int offset;

    /**
     * Assigned in onCreateOptionsMenu. It is shown once tickets are listed and hidden again by
     * showEmptyState.
     */
    public MenuItem mailMenuItem;

    /**
     * Supplies the dates, type and currency for each page request, the title, the currency labels
     * and the mailed report. SendMailClickListener reads it directly.
     */
    @Inject
    public ReportFilter reportFilter;

    /**
     * Maps layout ids to views already found under getView(), so repeated lookups skip
     * findViewById.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Has no setup of its own because the views don't exist yet; everything view-related happens
     * in onViewCreated.
     */
    @Inject
    public ReportFareDetailFragment() {
    }

    /**
     * Wires the screen and starts the first page load. Every presenter stream is observed with
     * getViewLifecycleOwner, which ties the callbacks to this view's lifecycle rather than the
     * fragment's.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and mailMenuItem stays null.
        setHasOptionsMenu(true);
        ((ListView) getCachedView(ViewIds.lvAllReport)).setOnScrollListener(this);
        // offset is 0 on a fresh view, so this requests the first page.
        loadReports();

        Integer type = reportFilter.getType();
        // Sets the activity title from the filter type; an unknown type leaves the title as it
        // was.
        setTypeLabel(type);
        applyCurrencyLabels();

        ((SwipeRefreshLayout) getCachedView(ViewIds.swipe_refresh_list)).setOnRefreshListener(() -> {
            // Only the adapter's rows are cleared and the adapter is kept. The reloaded page
            // therefore goes through the append branch of handleResponse, and bindTotals is not
            // run again.
            if (adapter != null) {
                adapter.clear();
            }
            // Paging restarts from the first row, and clearing loading lets showEmptyState hide
            // the list if the reload comes back empty.
            offset = 0;
            loading = false;
            ((SwipeRefreshLayout) getCachedView(ViewIds.swipe_refresh_list)).setColorSchemeResources(
                    R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary
            );
            loadReports();
        });

        TextView tvNoResultLM = (TextView) getCachedView(ViewIds.tvNoResultLM);
        // The retry label shown by showError reloads at the current offset. Because onScroll has
        // already advanced offset, this re-requests the page that failed.
        UtilsKt.setOnUserClickListener(tvNoResultLM, v -> {
            loadReports();
            return Unit.INSTANCE;
        });
        // Each stream is registered only when both the presenter and that stream are non-null.
        if (getPresenter() != null) {
            final BookingLiveData<ReportResponse> reportDetailResult = getPresenter().getReportDetailResult();
            if (reportDetailResult != null) {
                reportDetailResult.observe(getViewLifecycleOwner(), this::handleResponse);
            }
        }
        if (getPresenter() != null) {
            final BookingLiveData<Object> unauthorizedResult = getPresenter().getUnauthorizedResult();
            if (unauthorizedResult != null) {
                // An unauthorized result is shown the same way as an empty report.
                unauthorizedResult.observe(getViewLifecycleOwner(), (data) -> {
                    showEmptyState();
                });
            }
        }
        if (getPresenter() != null) {
            final BookingLiveData<Object> errorResult = getPresenter().getErrorResult();
            if (errorResult != null) {
                errorResult.observe(getViewLifecycleOwner(), (data) -> {
                    showError();
                });
            }
        }
        if (getPresenter() != null) {
            final BookingLiveData<String> emailSentResult = getPresenter().getEmailSentResult();
            if (emailSentResult != null) {
                // The stream carries the address the report was sent to, which is placed in the
                // success message.
                emailSentResult.observe(getViewLifecycleOwner(), result -> {
                    showSendSuccess(result);
                });
            }
        }
        if (getPresenter() != null) {
            final BookingLiveData<Object> exceptionResult = getPresenter().getExceptionResult();
            if (exceptionResult != null) {
                // An exception result is reported as a failed mail send.
                exceptionResult.observe(getViewLifecycleOwner(), result -> {
                    showSendError();
                });
            }
        }
    }

    /**
     * Appends the currency symbol in brackets to each column heading. For a symbol of "€", the
     * suffix is " (€)", so "Subtotal" becomes "Subtotal (€)".
     */
    @SuppressLint("SetTextI18n")
    public void applyCurrencyLabels() {
        // The symbol is looked up once from the filter's currency code and shared by every label.
        String symbol = CurrencyFormatter.INSTANCE.getCurrency(reportFilter.getCurrency()).getSymbol();
        String suffix = String.format(" (%s)", symbol);

        ((TextView) getCachedView(ViewIds.tvBBFF)).setText(getString(R.string.basic_fare) + suffix);
        ((TextView) getCachedView(ViewIds.ttRushHour)).setText(getString(R.string.surcharge) + suffix);
        ((TextView) getCachedView(ViewIds.ttTrafic)).setText(getString(R.string.heavy_traffic) + suffix);
        ((TextView) getCachedView(ViewIds.ttAddlFee)).setText(getString(R.string.addl_services) + suffix);
        ((TextView) getCachedView(ViewIds.ttOtherFee)).setText(getString(R.string.other_fees) + suffix);
        ((TextView) getCachedView(ViewIds.ttSubtotal)).setText(getString(R.string.subtotal) + suffix);
        ((TextView) getCachedView(ViewIds.ttAFee)).setText(getString(R.string.airport_fee) + suffix);
        ((TextView) getCachedView(ViewIds.ttMeetDriver)).setText(getString(R.string.meet_driver) + suffix);
        ((TextView) getCachedView(ViewIds.ttTollFee)).setText(getString(R.string.toll_fee) + suffix);
        ((TextView) getCachedView(ViewIds.ttTechFee)).setText(getString(R.string.tech_fee) + suffix);
        ((TextView) getCachedView(ViewIds.tvBC)).setText(getString(R.string.booking_fee) + suffix);
        ((TextView) getCachedView(ViewIds.tvSTax)).setText(getString(R.string.sale_tax) + suffix);
        ((TextView) getCachedView(ViewIds.tvTip)).setText(getString(R.string.tips_amt) + suffix);
        ((TextView) getCachedView(ViewIds.ttPromo)).setText(getString(R.string.pro_amount) + suffix);
        ((TextView) getCachedView(ViewIds.ttTotalAmount)).setText(getString(R.string.total_amt) + suffix);
        ((TextView) getCachedView(ViewIds.ttTotalTipAfterRide)).setText(getString(R.string.tip_after_ride) + suffix);
        ((TextView) getCachedView(ViewIds.ttRidePay)).setText(getString(R.string.ride_pay) + suffix);
        ((TextView) getCachedView(ViewIds.ttGrossEarning)).setText(getString(R.string.gross) + suffix);
        ((TextView) getCachedView(ViewIds.ttTransactionFee)).setText(getString(R.string.transaction_fee) + suffix);
        ((TextView) getCachedView(ViewIds.ttDeduc)).setText(getString(R.string.driver_deduc) + suffix);
        ((TextView) getCachedView(ViewIds.ttNet)).setText(getString(R.string.net_earning) + suffix);
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    public void showSendError() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showAlertRes(activity, R.string.send_report_error, false);
        }
    }

    public void showSendSuccess(String mail) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The format string receives the address, so the message names the recipient.
            final String message = getString(R.string.send_report_ok, mail);
            UtilsKt.showInfo(activity, message, false);
        }
    }

    /**
     * Shows the progress bar, hides the retry label and requests one page at the current offset.
     * It never moves offset itself; onScroll and the refresh handler do that before calling it.
     */
    public void loadReports() {
        UtilsKt.setVisible(getCachedView(ViewIds.pbReport));
        UtilsKt.setInvisible(getCachedView(ViewIds.tvNoResultLM));
        String startDate = reportFilter.getStartDate();
        String endDate = reportFilter.getEndDate();
        String currency = reportFilter.getCurrency();
        int type = reportFilter.getType();
        getPresenter().getReportDetail(startDate, endDate, type, offset, pageSize, currency);
    }

    /**
     * Receives each page of results. The first page with tickets and totals builds the adapter and
     * fills the totals panel; later pages are only appended.
     */
    public void handleResponse(ReportResponse reportResponse) {
        ((SwipeRefreshLayout) getCachedView(ViewIds.swipe_refresh_list)).setRefreshing(false);
        List<ReportBooking> tickets = reportResponse.getResponse().getTicket();
        if (tickets != null && !tickets.isEmpty()) {
            // Clearing the flag lets onScroll request the next page once the user reaches the end
            // again.
            loading = false;

            UtilsKt.setInvisible(getCachedView(ViewIds.pbReport));
            UtilsKt.setVisible(getCachedView(ViewIds.swipe_refresh_list));
            UtilsKt.setInvisible(getCachedView(ViewIds.tvNoData));
            assert mailMenuItem != null;

            // The report can be mailed only once there are rows to show.
            mailMenuItem.setVisible(true);
            // Adds a later page, or a page reloaded after refresh, to the existing rows.
            if (adapter != null) {
                adapter.addAll(tickets);
                adapter.notifyDataSetChanged();
            } else {
                FareTotals total = reportResponse.getResponse().getTotal();
                // Without totals the adapter is not created, so nothing is listed and the next
                // response reaches this branch again.
                if (total == null) {
                    return;
                }
                // The adapter receives the presenter and the totals of this first page.
                adapter = new ReportDetailAdapter(
                        requireContext(),
                        getPresenter(),
                        total
                );
                adapter.addAll(tickets);
                ((ListView) getCachedView(ViewIds.lvAllReport)).setAdapter(adapter);
                // Totals are bound only here, when the adapter is created, so they reflect the
                // response that created it.
                bindTotals(reportFilter.getCurrency(), total);
            }
        } else {
            // Reached for null or empty tickets, including an empty next page.
            showEmptyState();
        }
    }

    /**
     * Binds the total section views from a FareTotals object.
     *
     * @param total FareTotals containing the summary values shown in the bottom panel
     */
    public void bindTotals(String currency, FareTotals total) {
        ((TextView) getCachedView(ViewIds.tvTotalNumber))
                .setText(String.valueOf(total.getTotalReceipts()));

        ((TextView) getCachedView(ViewIds.tvTotalFare))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getFare()));

        ((TextView) getCachedView(ViewIds.tvTotalBookingFee))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getPartnerCommission()));

        ((TextView) getCachedView(ViewIds.tvTotalPromo))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getPromoAmount()));

        ((TextView) getCachedView(ViewIds.tvTotalAmout))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTotal()));

        ((TextView) getCachedView(ViewIds.tvTotalTipAfterRide))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTipAfterCompleted()));

        ((TextView) getCachedView(ViewIds.tvTotalSubtotal))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getSubTotal()));

        ((TextView) getCachedView(ViewIds.tvTotalNetEarning))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getNetEarning()));

        ((TextView) getCachedView(ViewIds.tvTotalGrossEarning))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getGrossEarning()));

        ((TextView) getCachedView(ViewIds.tvTotalRidePay))
                .setText(CurrencyFormatter.INSTANCE.format(currency, total.getRidePayment()));

        // Each optional row pairs a value view with its heading from applyCurrencyLabels. When a
        // row doesn't apply, both views are hidden together.
        if (getPresenter().hasRefundAllowed()) {
            ((TextView) getCachedView(ViewIds.tvTotalTransactionFee))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTransactionFee()));
        } else {
            // Hiding leaves the views invisible; none of these rows is made visible again here.
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalTransactionFee));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttTransactionFee));
        }

        // The driver deduction row is shown only when the presenter reports offline.
        if (getPresenter().isOffline()) {
            ((TextView) getCachedView(ViewIds.tvTotalDeduc))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getDriverDeduction()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalDeduc));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttDeduc));
        }

        // The tech fee, tax, airport, meet-driver, tip and toll rows are switched by flags carried
        // in the totals themselves.
        if (total.getTechFeeActive()) {
            ((TextView) getCachedView(ViewIds.tvTotalTechFee))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTechFee()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalTechFee));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttTechFee));
        }

        if (total.getTaxActive()) {
            ((TextView) getCachedView(ViewIds.tvTotalTax))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTax()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalTax));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvSTax));
        }

        if (total.getAirportActive()) {
            ((TextView) getCachedView(ViewIds.tvTotalAirport))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getAirportSurcharge()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalAirport));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttAFee));
        }

        if (total.getMeetDriverActive()) {
            ((TextView) getCachedView(ViewIds.tvTotalMeetDriver))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getMeetDriverFee()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalMeetDriver));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttMeetDriver));
        }

        if (total.getTipActive()) {
            ((TextView) getCachedView(ViewIds.tvTotalTips))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTip()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalTips));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTip));
        }

        if (total.getTollFeeActive()) {
            ((TextView) getCachedView(ViewIds.tvTotalTollFee))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getTollFee()));
        } else {
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalTollFee));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttTollFee));
        }

        // The additional services row needs both the totals flag and the presenter's pending-sync
        // check.
        if (total.getServiceActive() && getPresenter().hasPendingSync()) {
            // This is the only optional row that is explicitly made visible before its value is
            // set.
            UtilsKt.setVisible((TextView) getCachedView(ViewIds.tvTotalAddl));
            UtilsKt.setVisible((TextView) getCachedView(ViewIds.ttAddlFee));
            ((TextView) getCachedView(ViewIds.tvTotalAddl))
                    .setText(CurrencyFormatter.INSTANCE.format(currency, total.getFleetServiceFee()));
        } else {
            // Both the value and its heading are hidden when either condition fails.
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.tvTotalAddl));
            UtilsKt.setInvisible((TextView) getCachedView(ViewIds.ttAddlFee));
        }
    }

    /**
     * Stops the refresh spinner and hides the progress bar. If a next-page request from onScroll
     * is pending, the rows already listed stay on screen. Otherwise the list is replaced by the
     * no-data message and the mail item is hidden.
     */
    public void showEmptyState() {
        ((SwipeRefreshLayout) getCachedView(ViewIds.swipe_refresh_list)).setRefreshing(false);
        UtilsKt.setInvisible(getCachedView(ViewIds.pbReport));
        if (!loading) {
            UtilsKt.setInvisible(getCachedView(ViewIds.swipe_refresh_list));
            UtilsKt.setVisible(getCachedView(ViewIds.tvNoData));
            assert mailMenuItem != null;

            mailMenuItem.setVisible(false);
        }
    }

    /**
     * Clearing loading lets a later scroll request the next page again. The retry label lets the
     * user reload at the current offset.
     */
    public void showError() {
        loading = false;
        ((SwipeRefreshLayout) getCachedView(ViewIds.swipe_refresh_list)).setRefreshing(false);
        UtilsKt.setInvisible(getCachedView(ViewIds.pbReport));
        UtilsKt.setVisible(getCachedView(ViewIds.tvNoResultLM));
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showAlertRes(activity, R.string.error_connection, false);
        }
    }

    /**
     * The mail item stays hidden until handleResponse lists tickets.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        mailMenuItem = menu.findItem(R.id.actionMail);
        assert mailMenuItem != null;

        mailMenuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the send-report dialog from an inflated layout and attaches the four listeners. When
     * the fragment is detached there is no builder, so dialog stays null and nothing is shown.
     */
    @SuppressLint("InflateParams")
    public void showMailDialog() {
        final FragmentActivity activity = getActivity();
        final AlertDialog.Builder builder = activity != null ? UtilsKt.getMessageBarBuilder(activity) : null;
        AlertDialog dialog = null;
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated with no parent because the dialog takes it through setView.
        final View content = inflater.inflate(R.layout.send_mail_dialog, null, false);
        final EditText edtMail = content.findViewById(R.id.edtMail);
        final Button btnSend = content.findViewById(R.id.btnSend);
        final Button btnCancel = content.findViewById(R.id.btnCancel);
        final ImageView imvClean = content.findViewById(R.id.imvClean);

        if (builder != null) {
            builder.setView(content);
        }
        if (builder != null) {
            dialog = builder.create();
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // The send and cancel handlers get the same dialog reference, which may be null, and each
        // checks for null before cancelling.
        UtilsKt.setOnUserClickListener(btnSend, new SendMailClickListener(edtMail, this, dialog));
        UtilsKt.setOnUserClickListener(btnCancel, new CancelDialogClickListener(dialog));
        UtilsKt.setOnUserClickListener(imvClean, new CleanEmailClickListener(edtMail, btnSend));
        // The watcher keeps send enabled only for a valid address.
        UtilsKt.setOnTextChangeListener(edtMail, new EmailTextWatcher(btnSend));
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Any item other than the mail action finishes the host activity. True is returned for every
     * item, so every item is treated as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionMail) {
            showMailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Requests the next page when the last row is visible and the previous page came back full.
     * With offset 0 and pageSize 20, a list of 20 rows scrolled to the end sets offset to 20 and
     * requests rows 20 to 39. If that page returns 15 rows, the count is 35 rather than 40, so
     * paging stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            if (adapter.getCount() == offset + pageSize && !loading) {
                offset = offset + pageSize;
                // Set before the request so the scroll events that keep firing meanwhile cannot
                // request the same page again.
                loading = true;
                loadReports();
            }
        }
        // Pull-to-refresh is enabled only when the list is scrolled fully to the top, so dragging
        // down inside the list scrolls it instead of refreshing.
        boolean enable = firstVisibleItem == 0 && isListAtTop();
        ((SwipeRefreshLayout) getCachedView(ViewIds.swipe_refresh_list)).setEnabled(enable);
    }

    /**
     * True when the list has no children or when its first child's top edge sits at the list's
     * top.
     */
    public boolean isListAtTop() {
        return ((ListView) getCachedView(ViewIds.lvAllReport)).getChildCount() == 0 ||
                ((ListView) getCachedView(ViewIds.lvAllReport)).getChildAt(0).getTop() == 0;
    }

    /**
     * Maps the filter's type code to a title string. Codes outside the listed cases return before
     * setActivityTitle, so the title stays unchanged.
     */
    public void setTypeLabel(int type) {
        String strTitle = "";
        switch (type) {
            case 0:
                strTitle = getString(R.string.all);
                break;
            case 9:
                strTitle = getString(R.string.direct_billing);
                break;
            case 1:
                strTitle = getString(R.string.personal_card);
                break;
            case 8:
                strTitle = getString(R.string.corporate_card);
                break;
            case 10:
                strTitle = getString(R.string.corporate_prepaid);
                break;
            case 2:
                strTitle = getString(R.string.cash);
                break;
            case 3:
                strTitle = getString(R.string.canceled);
                break;
            case 4:
                strTitle = getString(R.string.noshow);
                break;
            case 5:
                strTitle = getString(R.string.incident);
                break;
            case 6:
                strTitle = getString(R.string.fleet_card);
                break;
            case 7:
                strTitle = getString(R.string.mDispatcher_card);
                break;
            case 11:
                strTitle = getString(R.string.qr_payment);
                break;
            case 12:
                strTitle = getString(R.string.apple_pay);
                break;
            case 13:
                strTitle = getString(R.string.credit_external);
                break;
            case 14:
                strTitle = getString(R.string.wallet);
                break;
            case 15:
                strTitle = getString(R.string.tng_ewallet);
                break;
            default:
                return;
        }
        setActivityTitle(strTitle);
    }

    @Override
    public int getLayoutId() {
        // The base fragment inflates this layout, which holds every id that getCachedView looks
        // up.
        return R.layout.report_fare_detail_frag;
    }

    @Override
    public void clearViewCache() {
        // Run from onDestroyView so no cached view outlives its view hierarchy.
        viewCache.clear();
    }

    /**
     * Looks up a view of the fragment's layout by id, caching it until the view is destroyed.
     */
    public View getCachedView(int id) {
        // Served from the cache when present; otherwise the view is looked up under the current
        // root.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                // Before the view exists or after it is destroyed there is no root, so this
                // returns null and caches nothing.
                return null;
            }
            view = root.findViewById(id);
            // Only views that are found are cached, so an id missing from the layout is looked up
            // again on every call.
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Everything below depends on the destroyed view: cached views, the adapter bound to the
        // list, and the paging state. Resetting them lets a new view start from offset 0 with a
        // fresh adapter.
        super.onDestroyView();
        clearViewCache();
        adapter = null;
        offset = 0;
        loading = false;
    }
}
