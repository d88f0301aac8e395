/*
 * Shows a paged list of fare report tickets with a totals block, pull-to-refresh, a retry label
 * and a send-by-mail dialog, for the dates, type code and currency held in the injected
 * ReportFilter. loadReports asks the presenter for one page at offset and pageSize. Results come
 * back through the presenter's BookingLiveData streams observed in onViewCreated, which route to
 * handleResponse, showNoData, showError and the mail success or error messages. The first page
 * with tickets creates the adapter and binds the totals; later pages are appended. offset, loading
 * and the adapter are shared by onScroll, onRefresh, onRetryClick, showError and handleResponse to
 * decide which page comes next.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qupworld.lib.ui.TextView;

import global.taas.wez.driver.R;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ReportFareDetailFragment2 extends BaseAppFragment
        <ReportFareDetailViewModel> implements AbsListView.OnScrollListener {

    /**
     * Set and hidden in onCreateOptionsMenu. handleResponse and showNoData dereference it with
     * requireNonNull, so they rely on the menu having been created before a result arrives.
     */
    public MenuItem mailMenuItem;

    /**
     * Supplies start and end dates, currency and type code; loadReports and applyCurrencyLabels
     * throw NullPointerException if a date or the currency is null.
     */
    @Inject
    public ReportFilter params;

    /**
     * Null until the first response with tickets and non-null totals; onScroll and onRetryClick
     * compare its count with offset plus pageSize to tell whether the last page came back full.
     */
    public ReportDetailAdapter adapter;
    public final int layoutRes = R.layout.report_fare_detail_frag_2;
    /**
     * Offset of the page most recently requested; it moves forward by pageSize when paging, back
     * by pageSize in showError, and to 0 on refresh.
     */
    public int offset;
    public int pageSize = 20;
    /**
     * True while a follow-up page requested by scrolling or retry is pending. It blocks further
     * paging in onScroll and makes showError and showNoData treat the failure as a follow-up page.
     * Only handleResponse with tickets and showError clear it.
     */
    public boolean loading;
    /**
     * Id-to-view map used by findCachedView, emptied in onDestroyView.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public ReportFareDetailFragment2() {
    }

    @Override
    public int getLayoutId() {
        return layoutRes;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu supplies the mail action, and the fragment itself is the list's scroll
        // listener, which drives paging.
        setHasOptionsMenu(true);
        ((ListView) findCachedView(R.id.lvAllReport)).setOnScrollListener(this);
        // The first page is requested with offset 0 before the result observers below are
        // registered.
        loadReports();
        int intType = params.getType();
        showTypeLabel(intType);
        applyCurrencyLabels();

        ((SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_list)).setOnRefreshListener(() -> onRefresh(ReportFareDetailFragment2.this));
        // Tapping the no-result label retries through onRetryClick; pull-to-refresh restarts from
        // the first page through onRefresh.
        final TextView retry = (TextView) findCachedView(R.id.tvNoResultLM);

        UtilsKt.setOnUserClickListener(retry, it -> {
            onRetryClick(ReportFareDetailFragment2.this);
            return Unit.INSTANCE;
        });

        // Each presenter stream is observed with this fragment as the lifecycle owner, and a null
        // presenter or stream is skipped. Report data goes to handleResponse.
        ReportFareDetailViewModel presenter = getPresenter();
        if (presenter != null) {
            BookingLiveData<ReportResponse> reportDetailResult = presenter.getReportDetailResult();
            if (reportDetailResult != null) {
                reportDetailResult.observe(this, reportResponse -> onReportChanged(ReportFareDetailFragment2.this, reportResponse));
            }
        }

        ReportFareDetailViewModel presenter2 = getPresenter();
        if (presenter2 != null) {
            // errorResult is shown as the empty-state view, not as an error alert.
            BookingLiveData<?> errorResult = presenter2.getErrorResult();
            if (errorResult != null) {
                errorResult.observe(this, o -> onNoDataChanged(ReportFareDetailFragment2.this, o));
            }
        }

        ReportFareDetailViewModel presenter3 = getPresenter();
        if (presenter3 != null) {
            // unauthorizedResult goes to showError, which also rolls back a pending page.
            BookingLiveData<?> unauthorizedResult = presenter3.getUnauthorizedResult();
            if (unauthorizedResult != null) {
                unauthorizedResult.observe(this, o -> onErrorChanged(ReportFareDetailFragment2.this, o));
            }
        }

        ReportFareDetailViewModel presenter4 = getPresenter();
        if (presenter4 != null) {
            // The emitted string is the address put into the success message; any value on
            // exceptionResult just shows a generic send error.
            BookingLiveData<String> emailSentResult = presenter4.getEmailSentResult();
            if (emailSentResult != null) {
                emailSentResult.observe(this, s -> onSendSuccessChanged(ReportFareDetailFragment2.this, s));
            }
        }

        ReportFareDetailViewModel presenter5 = getPresenter();
        if (presenter5 != null) {
            BookingLiveData<?> exceptionResult = presenter5.getExceptionResult();
            if (exceptionResult != null) {
                exceptionResult.observe(this, o -> onSendErrorChanged(ReportFareDetailFragment2.this, o));
            }
        }
    }

    /**
     * Every amount label gets the currency symbol in parentheses, e.g. a symbol $ gives the suffix
     * " ($)". The additional-services label is also made visible, but only when the presenter
     * reports hasPendingSync.
     */
    @SuppressLint("SetTextI18n")
    public final void applyCurrencyLabels() {
        String symbol = CurrencyFormatter.INSTANCE.getCurrency(Objects.requireNonNull(params.getCurrency())).getSymbol();
        String currency = String.format(" (%s)", symbol);
        if (Objects.requireNonNull(getPresenter()).hasPendingSync()) {
            TextView ttAddlFee = (TextView) findCachedView(R.id.ttAddlFee);
            ttAddlFee.setText(getString(R.string.addl_services) + currency);
            TextView view = (TextView) findCachedView(R.id.ttAddlFee);
            UtilsKt.setVisible(view);
        }
        ((TextView) findCachedView(R.id.ttAFee)).setText(getString(R.string.airport_fee) + currency);
        ((TextView) findCachedView(R.id.ttMeetDriver)).setText(getString(R.string.meet_driver) + currency);
        ((TextView) findCachedView(R.id.ttTollFee)).setText(getString(R.string.toll_fee) + currency);
        ((TextView) findCachedView(R.id.ttTotalEarning)).setText(getString(R.string.total_earnings) + currency);
        ((TextView) findCachedView(R.id.tvTip)).setText(getString(R.string.tips_amt) + currency);
        ((TextView) findCachedView(R.id.ttTotalTipAfterRide)).setText(getString(R.string.tip_after_ride) + currency);
        ((TextView) findCachedView(R.id.ttRidePay)).setText(getString(R.string.ride_pay) + currency);
        ((TextView) findCachedView(R.id.ttGrossEarning)).setText(getString(R.string.gross) + currency);
    }

    /**
     * Shows the progress bar and hides the retry label, then passes the current offset and
     * pageSize to the presenter, so callers must set offset and loading first; with offset 40 the
     * request carries offset 40 and size 20.
     */
    public final void loadReports() {
        TextView testNoResult = (TextView) findCachedView(R.id.tvNoResultLM);
        UtilsKt.setVisible(findCachedView(R.id.pbReport));
        UtilsKt.setInvisible(testNoResult);
        String fromDate = Objects.requireNonNull(params.getStartDate());
        String toDate = Objects.requireNonNull(params.getEndDate());
        String currency = Objects.requireNonNull(params.getCurrency());
        int intType = params.getType();
        Objects.requireNonNull(getPresenter()).getReportDetail(fromDate, toDate, intType, offset, pageSize, currency);
    }

    /**
     * Sets the activity title for type codes 0 to 15; any other code leaves the title unchanged.
     */
    public final void showTypeLabel(int intType) {
        switch (intType) {
            case 0:
                setActivityTitle(getString(R.string.all));
                break;
            case 1:
                setActivityTitle(getString(R.string.personal_card));
                break;
            case 2:
                setActivityTitle(getString(R.string.cash));
                break;
            case 3:
                setActivityTitle(getString(R.string.canceled));
                break;
            case 4:
                setActivityTitle(getString(R.string.noshow));
                break;
            case 5:
                setActivityTitle(getString(R.string.incident));
                break;
            case 6:
                setActivityTitle(getString(R.string.fleet_card));
                break;
            case 7:
                setActivityTitle(getString(R.string.mDispatcher_card));
                break;
            case 8:
                setActivityTitle(getString(R.string.corporate_card));
                break;
            case 9:
                setActivityTitle(getString(R.string.direct_billing));
                break;
            case 10:
                setActivityTitle(getString(R.string.corporate_prepaid));
                break;
            case 11:
                setActivityTitle(getString(R.string.qr_payment));
                break;
            case 12:
                setActivityTitle(getString(R.string.apple_pay));
                break;
            case 13:
                setActivityTitle(getString(R.string.credit_external));
                break;
            case 14:
                setActivityTitle(getString(R.string.wallet));
                break;
            case 15:
                setActivityTitle(getString(R.string.tng_ewallet));
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_mail, menu);
        mailMenuItem = menu.findItem(R.id.actionMail);
        // The mail action starts hidden; handleResponse shows it once tickets arrive.
        Objects.requireNonNull(mailMenuItem).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the mail action finishes the activity, and every selection is
        // reported as handled.
        if (item.getItemId() == R.id.actionMail) {
            showSendMailDialog();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        return true;
    }

    /**
     * Builds the send-mail dialog from the activity's message-bar builder. With no activity
     * attached, builder and dialog stay null; the listeners are still wired, but nothing is shown.
     */
    @SuppressLint("InflateParams")
    public final void showSendMailDialog() {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = null;
        if (activity != null) {
            builder = UtilsKt.getMessageBarBuilder(activity);
        }
        View dialogLayout = getLayoutInflater().inflate(R.layout.send_mail_dialog,
                null, false);
        EditText edtEmail = dialogLayout.findViewById(R.id.edtMail);
        Button btnSend = dialogLayout.findViewById(R.id.btnSend);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        ImageView imvClear = dialogLayout.findViewById(R.id.imvClean);
        if (builder != null) {
            builder.setView(dialogLayout);
        }

        AlertDialog dialog = null;
        if (builder != null) {
            dialog = builder.create();
        }

        if (dialog != null) {
            // An outside tap cannot dismiss it, so the dialog ends through its own buttons or a
            // back press.
            dialog.setCanceledOnTouchOutside(false);
        }

        // Send gets the email field and the dialog; clear gets the send button as well, and the
        // text listener keeps Send enabled only for a valid address.
        UtilsKt.setOnUserClickListener(btnSend, new ReportFareSendMailClick(edtEmail, this, dialog));
        UtilsKt.setOnUserClickListener(btnCancel, new CancelDialogClick(dialog));
        UtilsKt.setOnUserClickListener(imvClear, new ClearEmailClick(edtEmail, btnSend));
        UtilsKt.setOnTextChangeListener(edtEmail, new EmailInputListener(btnSend));

        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Static bridges called from the observer lambdas; each one forwards to the matching instance
     * method.
     */
    public static final void onSendSuccessChanged(
            ReportFareDetailFragment2 fragment, String mail) {
        fragment.showSendSuccess(mail);
    }

    public final void showSendSuccess(String mail) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The address is substituted into the send_report_ok string.
            String successMsg = getString(R.string.send_report_ok, mail);
            UtilsKt.showInfo(activity, successMsg, false);
        }
    }

    public static final void onSendErrorChanged(
            ReportFareDetailFragment2 fragment, Object mail) {
        fragment.showSendError();
    }

    public final void showSendError() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showAlertRes(activity, R.string.send_report_error, false);
        }
    }

    /**
     * Only scroll position matters here, so state changes are ignored.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages only when the last row is visible, the previous request filled a whole page and no
        // page is pending. Example with pageSize 20: after the first page the adapter holds 20 = 0
        // + 20, so offset becomes 20. If that page brings only 7 rows, the count is 27, not 40,
        // and paging stops.
        if ((adapter != null) && (firstVisibleItem + visibleItemCount == totalItemCount) && (Objects.requireNonNull(adapter).getCount() == offset + pageSize) && !loading) {
            offset += pageSize;
            loading = true;
            loadReports();
        }

        // Pull-to-refresh is allowed only while the first row sits flush at the top, so scrolling
        // back up inside the list isn't taken as a refresh.
        boolean enable = (firstVisibleItem == 0) && isListAtTop();
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_list);
        refreshLayout.setEnabled(enable);
    }

    public final boolean isListAtTop() {
        // An empty list counts as being at the top.
        if (((ListView) findCachedView(R.id.lvAllReport)).getChildCount() == 0) return true;
        return ((ListView) findCachedView(R.id.lvAllReport)).getChildAt(0).getTop() == 0;
    }

    public static final void onRefresh(ReportFareDetailFragment2 fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // The adapter is emptied but kept, so the reloaded first page goes through the append
        // branch of handleResponse and bindTotals is not run again. loading is left as it is.
        ReportDetailAdapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.clear();
        }

        fragment.offset = 0;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) fragment.findCachedView(R.id.swipe_refresh_list);
        // The same primary color is used for all three spinner colors.
        int colorPrimary = R.color.colorPrimary;
        swipeRefreshLayout.setColorSchemeResources(
                colorPrimary,
                colorPrimary,
                colorPrimary
        );
        fragment.loadReports();
    }

    public static final void onRetryClick(ReportFareDetailFragment2 fragment) {
        // Retries the failed page, so a failed follow-up page is asked for again instead of
        // page one.
        ReportDetailAdapter adapter = fragment.adapter;
        // If the last loaded page was full, the next page is requested as a pending page, which
        // showError can roll back; otherwise the current offset is reloaded as is.
        if ((adapter != null) && (adapter.getCount() == fragment.offset + fragment.pageSize)) {
            fragment.offset += fragment.pageSize;
            fragment.loading = true;
        }
        fragment.loadReports();
    }

    public static final void onReportChanged(ReportFareDetailFragment2 fragment, ReportResponse reportResponse) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.handleResponse(reportResponse);
    }

    public static final void onNoDataChanged(ReportFareDetailFragment2 fragment, Object object) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.showNoData();
    }

    public static final void onErrorChanged(ReportFareDetailFragment2 fragment, Object unAuth) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        fragment.showError();
    }

    public final void showError() {
        // Clears loading and steps offset back so that scrolling can request the failed page again.
        if (this.loading) {
            // Example: offset 40 with a pending page goes back to 20. The adapter count of 40 then
            // equals 20 + 20 again, so onScroll can re-request the page.
            this.offset -= pageSize;
        }
        this.loading = false;
        ((SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_list)).setRefreshing(false);
        UtilsKt.setInvisible(findCachedView(R.id.pbReport));
        // This label is the retry target handled by onRetryClick.
        UtilsKt.setVisible(findCachedView(R.id.tvNoResultLM));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.showAlertRes(activity, R.string.error_connection, false);
        }
    }

    public final void showNoData() {
        ((SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_list)).setRefreshing(false);
        UtilsKt.setInvisible(findCachedView(R.id.pbReport));
        // An empty follow-up page keeps the rows already shown and leaves loading set. Only when
        // no page is pending does the list give way to the no-data view, with the mail action
        // hidden.
        if (!this.loading) {
            UtilsKt.setInvisible(findCachedView(R.id.swipe_refresh_list));
            UtilsKt.setVisible(findCachedView(R.id.tvNoData));
            Objects.requireNonNull(mailMenuItem).setVisible(false);
        }
    }

    public final void handleResponse(ReportResponse reportResponse) {
        SwipeRefreshLayout view = (SwipeRefreshLayout) findCachedView(R.id.swipe_refresh_list);
        view.setRefreshing(false);
        // A null response or null report body throws here rather than being treated as empty.
        Intrinsics.checkNotNull(reportResponse);
        ReportResponse.Report data = reportResponse.getResponse();
        Intrinsics.checkNotNull(data);
        Collection tickets = data.getTicket();
        // A null or empty ticket list is handled as no data.
        if ((tickets == null) || tickets.isEmpty()) {
            showNoData();
        } else {
            this.loading = false;
            UtilsKt.setInvisible(findCachedView(R.id.pbReport));
            UtilsKt.setVisible(findCachedView(R.id.swipe_refresh_list));
            UtilsKt.setInvisible(findCachedView(R.id.tvNoData));
            // The mail action is shown unless the presenter's getPageSize returns 1.
            Objects.requireNonNull(mailMenuItem).setVisible(Objects.requireNonNull(getPresenter()).getPageSize() != 1);

            // Later pages append to the existing adapter, and the totals stay as they were bound
            // on the first load.
            if (adapter != null) {
                ReportDetailAdapter currentAdapter = adapter;
                Intrinsics.checkNotNull(currentAdapter);
                currentAdapter.addAll(tickets);
                currentAdapter = adapter;
                Intrinsics.checkNotNull(currentAdapter);
                currentAdapter.notifyDataSetChanged();
            } else {
                data = reportResponse.getResponse();
                Intrinsics.checkNotNull(data);
                FareTotals fareTotals = data.getTotal();
                // Without totals no adapter is created, so these tickets are not shown and adapter
                // stays null, which also stops paging in onScroll.
                if (fareTotals == null) {
                    return;
                }

                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                // On the first page the adapter gets the presenter and totals, is filled and
                // attached to the list, and the totals block is bound once.
                adapter = new ReportDetailAdapter(context, Objects.requireNonNull(getPresenter()), fareTotals);
                Intrinsics.checkNotNull(adapter);
                adapter.addAll(tickets);
                ((ListView) findCachedView(R.id.lvAllReport)).setAdapter(adapter);
                String currency = params.getCurrency();
                Intrinsics.checkNotNull(currency);
                bindTotals(currency, fareTotals);
            }
        }
    }

    /**
     * Each optional row is hidden unless its flag is true, and a null flag throws in checkNotNull.
     * Some rows also depend on a presenter value: airport needs getItemCount 0, meet-driver needs
     * getRecordCount 0, toll needs getSortOrder 0, and additional services need hasPendingSync.
     */
    public final void bindTotals(String currency, FareTotals fareTotals) {
        ((TextView) findCachedView(R.id.tvTotalNumber)).setText(String.valueOf(fareTotals.getTotalReceipts()));
        ((TextView) findCachedView(R.id.tvTotalTipAfterRide)).setText(CurrencyFormatter.INSTANCE.format(currency,
                fareTotals.getTipAfterCompleted()));
        ((TextView) findCachedView(R.id.tvTotalGrossEarning)).setText(CurrencyFormatter.INSTANCE.format(currency,
                fareTotals.getGrossEarning()));
        ((TextView) findCachedView(R.id.tvTotalRidePay)).setText(CurrencyFormatter.INSTANCE.format(currency,
                fareTotals.getRidePayment()));
        Boolean airportActive = fareTotals.getAirportActive();
        Intrinsics.checkNotNull(airportActive);
        // In the visible case, only the text is set; the row's visibility stays as laid out.
        if (!airportActive || (Objects.requireNonNull(getPresenter()).getItemCount() != 0)){
            UtilsKt.setInvisible(findCachedView(R.id.tvTotalAirport));
            UtilsKt.setInvisible(findCachedView(R.id.ttAFee));
        } else ((TextView) findCachedView(R.id.tvTotalAirport)).setText(CurrencyFormatter.INSTANCE.format(currency,
                fareTotals.getAirportSurcharge()));

        Boolean meetDriverActive = fareTotals.getMeetDriverActive();
        Intrinsics.checkNotNull(meetDriverActive);
        if (!meetDriverActive || (Objects.requireNonNull(getPresenter()).getRecordCount() != 0)){
            UtilsKt.setInvisible(findCachedView(R.id.tvTotalMeetDriver));
            UtilsKt.setInvisible(findCachedView(R.id.ttMeetDriver));
        }else {
            TextView txtMeetDriver = (TextView) findCachedView(R.id.tvTotalMeetDriver);
            txtMeetDriver.setText(CurrencyFormatter.INSTANCE.format(currency, fareTotals.getMeetDriverFee()));
        }

        Boolean tipActive = fareTotals.getTipActive();
        Intrinsics.checkNotNull(tipActive);
        if (tipActive){
            TextView txtTips = (TextView) findCachedView(R.id.tvTotalTips);
            txtTips.setText(CurrencyFormatter.INSTANCE.format(currency, fareTotals.getTip()));
        } else {
            UtilsKt.setInvisible(findCachedView(R.id.tvTotalTips));
            UtilsKt.setInvisible(findCachedView(R.id.tvTip));
        }

        Boolean tollFeeActive = fareTotals.getTollFeeActive();
        Intrinsics.checkNotNull(tollFeeActive);
        if (tollFeeActive){
            if (Objects.requireNonNull(getPresenter()).getSortOrder() != 0) {
                UtilsKt.setInvisible(findCachedView(R.id.tvTotalTollFee));
                UtilsKt.setInvisible(findCachedView(R.id.ttTollFee));
            }else {
                TextView txtTollAmount = (TextView) findCachedView(R.id.tvTotalTollFee);
                txtTollAmount.setText(CurrencyFormatter.INSTANCE.format(currency, fareTotals.getTollFee()));
            }
        }else {
            UtilsKt.setInvisible(findCachedView(R.id.tvTotalTollFee));
            UtilsKt.setInvisible(findCachedView(R.id.ttTollFee));
        }

        TextView txtTotalEarning = (TextView) findCachedView(R.id.tvTotalTotalEarning);
        txtTotalEarning.setText(CurrencyFormatter.INSTANCE.format(currency, fareTotals.getTotalEarning()));
        Boolean serviceActive = fareTotals.getServiceActive();
        Intrinsics.checkNotNull(serviceActive);
        // Unlike the other rows, the additional row is made visible explicitly, matching the label
        // that applyCurrencyLabels may already have shown.
        boolean hideAdditional = !serviceActive || !Objects.requireNonNull(getPresenter()).hasPendingSync();
        if (hideAdditional) {
            UtilsKt.setInvisible(findCachedView(R.id.tvTotalAddl));
            UtilsKt.setInvisible(findCachedView(R.id.ttAddlFee));
        } else {
            TextView addlView = (TextView) findCachedView(R.id.tvTotalAddl);
            UtilsKt.setVisible(addlView);
            addlView = (TextView) findCachedView(R.id.ttAddlFee);
            UtilsKt.setVisible(addlView);
            addlView = (TextView) findCachedView(R.id.tvTotalAddl);
            addlView.setText(CurrencyFormatter.INSTANCE.format(currency, fareTotals.getDriverCommissionFromServiceFee()));
        }

    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    // Looks views up by id once and keeps them until the view is destroyed.
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // A lookup that finds nothing, or that runs before the view exists, returns null and is
        // not cached, so it is tried again on the next call.
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    cache.put(id, view);
                    return view;
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps a recreated view from receiving views of the
        // old hierarchy.
        clearViewCache();
    }

}
