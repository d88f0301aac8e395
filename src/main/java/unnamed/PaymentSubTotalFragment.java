/*
 * Lets a driver adjust the fees of a booking's receipt before saving. onViewCreated loads the
 * receipt for the booking id from the view model, and bindReceiptViews shows or hides each fee row
 * by the receipt's edit flags and wires their listeners. Fee rows open showFareEditDialog and the
 * services row opens showAddServicesDialog; the listener classes these attach write into the
 * shared receipt, enable saving and call updateSubTotal. Saving checks the total against the
 * payment limit, then sends any changed services and the receipt to the view model.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvalix.driver.Header;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;

public final class PaymentSubTotalFragment extends BaseAppFragment<BooksViewModel> {

    /**
     * Must be set through setBookId before onViewCreated runs; getBookId throws
     * UninitializedPropertyAccessException otherwise.
     */
    public String bookId;
    /**
     * The one receipt object that every dialog and listener edits. getReceipt throws until it has
     * been assigned.
     */
    public BookingFare receipt;
    /**
     * Stays null until the add-services dialog is confirmed. While it is null, the booking's own
     * service list is used for display and submitChanges sends no service update.
     */
    public ArrayList<ServiceItem> services;
    /**
     * Maps view ids to views found in the current view hierarchy. It is cleared in onDestroyView
     * so that views from a destroyed hierarchy are never returned.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Inject
    public PaymentSubTotalFragment() {}

    public final void setReceipt(BookingFare receipt) {
        this.receipt = receipt;
    }

    public final void setServices(ArrayList<ServiceItem> services) {
        this.services = services;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public int getLayoutId() {
        return global.taas.wez.driver.R.layout.payment_sub_total_frag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Checks the cache first, then searches the root view, and caches only views that were found.
     * Returns null when the fragment has no view or no view has that id.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = viewCache;
        View view = cache.get(id);
        if (view == null) {
            View root = getView();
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the view model returns no receipt, setup ends here, leaving the rows unbound and the
        // save button without a listener.
        BookingFare currentBookingFare =
                Objects.requireNonNull(getPresenter()).getBookReceipt(getBookId());
        if (currentBookingFare == null) {
            return;
        }
        setReceipt(currentBookingFare);

        Header header = (Header) findCachedView(ViewIds.header);
        applyHeader(header);
        setActivityTitle(getString(global.taas.wez.driver.R.string.adjust_fees));

        // Binding runs before the save button is disabled below, so the button always starts
        // disabled until a user edit calls enableSaveButton.
        bindReceiptViews();
        UtilsKt.setOnUserClickListener(findCachedView(ViewIds.btn_save), it -> {
            submitChanges();
            return Unit.INSTANCE;
        });
        ((AppCompatButton) findCachedView(ViewIds.btn_save)).setEnabled(false);
    }

    @Override
    public boolean isHandlingBack() {
        return Objects.requireNonNull(getPresenter()).isBackBlocked();
    }

    @SuppressLint("InflateParams")
    public final void showAddServicesDialog() {
        // The receipt's book id must be non-null. A missing booking, a missing service list or an
        // empty one returns without showing anything.
        BooksViewModel service = Objects.requireNonNull(getPresenter());
        String id = Objects.requireNonNull(getReceipt().getBookId());
        Booking booking = service.getBook(id);
        if (booking == null) {
            return;
        }
        // A list stored by an earlier confirmation takes precedence over the booking's services,
        // so reopening the dialog shows the previous choice.
        ArrayList<ServiceItem> listService = services;
        if (listService == null) {
            listService = booking.getServices();
            if (listService == null) {
                return;
            }
        }
        if (listService.isEmpty()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = UtilsKt.getMessageBarBuilder(requireActivity());
        View itemView = getLayoutInflater().inflate(global.taas.wez.driver.R.layout.add_services_dialog, null, false);
        RecyclerView rvAddService = itemView.findViewById(global.taas.wez.driver.R.id.rvAddService);
        Button btnOk = itemView.findViewById(global.taas.wez.driver.R.id.btnOk);
        Button btnCancel = itemView.findViewById(global.taas.wez.driver.R.id.btnCancel);
        dialogBuilder.setView(itemView);
        if (rvAddService != null) {
            rvAddService.setLayoutManager(new LinearLayoutManager(rvAddService.getContext()));
            rvAddService.setAdapter(new ServiceListAdapter(listService, getReceipt().getCurrencyISO(), false));
        }
        AlertDialog alterDialog = dialogBuilder.create();
        // The adapter and the confirm listener receive the same list instance, so OK stores and
        // prices exactly the list the dialog showed.
        UtilsKt.setOnUserClickListener(btnOk, new AddServicesConfirmListener(listService, this, alterDialog));
        UtilsKt.setOnUserClickListener(btnCancel, new DismissDialogListener(alterDialog));
        alterDialog.show();
    }

    /**
     * Called by every edit path: the fee dialogs, the services dialog, the heavy traffic switch
     * and the note field. Only onViewCreated disables the button again.
     */
    public final void enableSaveButton() {
        ((AppCompatButton) findCachedView(ViewIds.btn_save)).setEnabled(true);
    }

    public final String getBookId() {
        String id = bookId;
        if (id == null) {
            throw new UninitializedPropertyAccessException("lateinit property bookId has not been initialized");
        }
        return id;
    }

    /**
     * setReceipt is called from onViewCreated once the view model returns a receipt. Dialogs and
     * listeners rely on that having happened.
     */
    public final BookingFare getReceipt() {
        BookingFare fare = receipt;
        if (fare == null) {
            throw new UninitializedPropertyAccessException("lateinit property receipt has not been initialized");
        }
        return fare;
    }

    /**
     * Fills each fee row from the receipt and hides the rows the receipt does not allow, then
     * attaches row listeners and computes the subtotal.
     */
    public final void bindReceiptViews() {
        String currencyISO = getReceipt().getCurrencyISO();
        ((com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvBasicFee))
                .setText(CurrencyFormatter.INSTANCE.format(currencyISO, getReceipt().getBasicFare()));
        if (!getReceipt().isEditBasicFareEnable()) {
            UtilsKt.gone(findCachedView(ViewIds.tvBasicFee));
            UtilsKt.gone(findCachedView(ViewIds.tvBasicFeeTitle));
            UtilsKt.gone(findCachedView(ViewIds.viewBasicFee));
        }
        findCachedView(ViewIds.tvBasicFee).setEnabled(getReceipt().isEditBasicFareEnable());
        // The surcharge, toll, total and tax rows are always hidden, but updateSubTotal still
        // writes surcharge text into its hidden view.
        UtilsKt.gone(findCachedView(ViewIds.tvSurcharge));
        UtilsKt.gone(findCachedView(ViewIds.tvSurchargeTitle));
        UtilsKt.gone(findCachedView(ViewIds.viewSurcharge));
        UtilsKt.gone(findCachedView(ViewIds.gv_tvTollFee));
        UtilsKt.gone(findCachedView(ViewIds.gv_label_toll_fee));
        UtilsKt.gone(findCachedView(ViewIds.gv_v_toll_fee));
        UtilsKt.gone(findCachedView(ViewIds.gv_tvTotal));
        UtilsKt.gone(findCachedView(ViewIds.gv_label_total));
        UtilsKt.gone(findCachedView(ViewIds.gv_v_total));
        UtilsKt.gone(findCachedView(ViewIds.gv_label_tax));
        if (getReceipt().isEditHeavyTrafficEnable()) {
            ((SwitchCompat) findCachedView(ViewIds.scHeavyTraffic)).setChecked(getReceipt().isHeavyTraffic());
        } else {
            // The hidden switch still holds the receipt's flag, which updateSubTotal reads back.
            ((SwitchCompat) findCachedView(ViewIds.scHeavyTraffic)).setChecked(getReceipt().isHeavyTraffic());
            UtilsKt.gone(findCachedView(ViewIds.tvHeavyTrafficTitle));
            UtilsKt.gone(findCachedView(ViewIds.scHeavyTraffic));
            UtilsKt.gone(findCachedView(ViewIds.viewHeavyTraffic));
        }
        String id = Objects.requireNonNull(getReceipt().getBookId());
        Booking booking = Objects.requireNonNull(getPresenter()).getBook(id);
        // Uses the same precedence as showAddServicesDialog: the stored list first, then the
        // booking's list. A missing booking counts as having no services.
        Collection<ServiceItem> serviceList = services;
        if (serviceList == null) {
            serviceList = booking == null ? null : booking.getServices();
        }
        boolean isEmptyService = serviceList == null || serviceList.isEmpty();
        // The services row shows only when there are services, the receipt allows editing them and
        // fleet services are inactive; otherwise all four of its views are hidden.
        if (!isEmptyService && getReceipt().editAdditionalService() && !getReceipt().getFleetServiceActive()) {
            ((com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvAddServices))
                    .setText(CurrencyFormatter.INSTANCE.format(currencyISO, getReceipt().getServiceFeeValue()));
        } else {
            UtilsKt.gone(findCachedView(ViewIds.tvAddServicesTitle));
            UtilsKt.gone(findCachedView(ViewIds.tvAddServices));
            UtilsKt.gone(findCachedView(ViewIds.imgAddService));
            UtilsKt.gone(findCachedView(ViewIds.viewAddService));
        }
        if (getReceipt().getOtherFeeActive() && getReceipt().isEditOtherFeesEnable()) {
            ((com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvOtherFee))
                    .setText(CurrencyFormatter.INSTANCE.format(currencyISO, getReceipt().getOtherFeesValue()));
        } else {
            UtilsKt.gone(findCachedView(ViewIds.tvOtherFeeTitle));
            UtilsKt.gone(findCachedView(ViewIds.tvOtherFee));
            UtilsKt.gone(findCachedView(ViewIds.edtOtherFee));
        }
        // The note field follows its own flag. Because this check runs after the other fee check,
        // it is made visible even when the other fee row was hidden.
        if (getReceipt().isEditOtherFeesNote()) {
            ((com.qupworld.lib.ui.EditText) findCachedView(ViewIds.edtOtherFee)).setText(getReceipt().getOtherFeeDetail());
            UtilsKt.visible(findCachedView(ViewIds.edtOtherFee));
        } else {
            UtilsKt.gone(findCachedView(ViewIds.edtOtherFee));
        }
        UtilsKt.setOnTextChangeListener((com.qupworld.lib.ui.EditText) findCachedView(ViewIds.edtOtherFee), it -> {
            enableSaveButton();
            getReceipt().setOtherFeeDetail(it);
            return Unit.INSTANCE;
        });
        findCachedView(ViewIds.tvOtherFee).setEnabled(getReceipt().isEditOtherFeesEnable());
        // Each fee row opens the edit dialog prefilled with the receipt's current value and passes
        // its own label, which FareConfirmListener rewrites on confirm.
        UtilsKt.setOnUserClickListener(findCachedView(ViewIds.tvBasicFee), it -> {
            showFareEditDialog(
                    getReceipt().getFare(),
                    PaymentFragment.FeeType.BASIC,
                    (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvBasicFee)
            );
            return Unit.INSTANCE;
        });
        UtilsKt.setOnUserClickListener(findCachedView(ViewIds.tvOtherFee), it -> {
            showFareEditDialog(
                    getReceipt().getOtherFees(),
                    PaymentFragment.FeeType.OTHER,
                    (com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvOtherFee)
            );
            return Unit.INSTANCE;
        });
        UtilsKt.setOnUserClickListener(findCachedView(ViewIds.imgAddService), it -> {
            showAddServicesDialog();
            return Unit.INSTANCE;
        });
        ((SwitchCompat) findCachedView(ViewIds.scHeavyTraffic)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This listener is attached after setChecked above, so only later user toggles change
            // the receipt, enable saving and recompute the subtotal.
            getReceipt().setHeavyTraffic(isChecked);
            enableSaveButton();
            updateSubTotal();
        });
        // The subtotal row stays hidden, but the next call still computes the subtotal and stores
        // it in the receipt.
        UtilsKt.gone(findCachedView(ViewIds.tvSubTotal));
        UtilsKt.gone(findCachedView(ViewIds.tvSubTotalTitle));
        updateSubTotal();
    }

    /**
     * Recomputes the subtotal after any edit. It is called at bind time, by both dialogs' confirm
     * listeners and by the heavy traffic switch.
     */
    public final void updateSubTotal() {
        String currencyISO = getReceipt().getCurrencyISO();
        // The surcharge is read before the switch state is copied into the receipt, and that
        // earlier value is what gets stored as the rush hour amount.
        double heavyTraffic = getReceipt().getSurchargeValue();
        getReceipt().setHeavyTraffic(((SwitchCompat) findCachedView(ViewIds.scHeavyTraffic)).isChecked());
        double netFare = getReceipt().getSubTotalValue();
        // Below the minimum on a non-edited fare, the minimum is charged and flagged as applied
        if (netFare <= getReceipt().getMinimum() && getReceipt().isNotEditFare()) {
            // Example: a subtotal of 8 with a minimum of 10 on an unedited fare is shown and
            // stored as 10. A subtotal of exactly 10 also lands here because the test is
            // inclusive.
            netFare = getReceipt().getMinimum();
            getReceipt().setMinimum(1);
        } else {
            getReceipt().setMinimum(0);
        }
        ((com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvSurcharge))
                .setText(CurrencyFormatter.INSTANCE.format(currencyISO, heavyTraffic));
        ((com.qupworld.lib.ui.TextView) findCachedView(ViewIds.tvSubTotal))
                .setText(CurrencyFormatter.INSTANCE.format(currencyISO, netFare));
        getReceipt().setSubTotal(netFare);
        getReceipt().setRushHour(heavyTraffic);
    }

    /**
     * Returns false and informs the user when the limit check is on and the total, computed with
     * the exchange rate of the receipt's currency, exceeds the limit. A total equal to the limit
     * passes: a limit of 100 accepts 100 and rejects 100.01.
     */
    public final boolean validateTotalAgainstLimit() {
        double total = getReceipt().getTotal(
                Objects.requireNonNull(getPresenter()).getExchangeRate(getReceipt().getCurrencyISO())
        );
        if (Objects.requireNonNull(getPresenter()).isLimitEnabled()) {
            double limit = Objects.requireNonNull(getPresenter()).getPaymentLimit(getReceipt().getCurrencyISO());
            if (total > limit) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    String message = getString(
                            global.taas.wez.driver.R.string.payment_over_limit,
                            CurrencyFormatter.INSTANCE.format(getReceipt().getCurrencyISO(), limit)
                    );
                    UtilsKt.showInfo(activity, message, false);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is sent when the limit check fails. Services go first, and only if the add-services
     * dialog was confirmed; the receipt is saved after them.
     */
    public final void submitChanges() {
        if (validateTotalAgainstLimit()) {
            ArrayList<ServiceItem> listService = services;
            if (listService != null) {
                Objects.requireNonNull(getPresenter()).updateServices(getReceipt().getBookId(), listService);
            }
            Objects.requireNonNull(getPresenter()).saveReceipt(getReceipt());
        }
    }

    /**
     * Builds and shows the amount dialog for one fee type. The confirm and cancel listeners are
     * attached only after show because both need the shown dialog object.
     */
    @SuppressLint("InflateParams")
    public final void showFareEditDialog(
            double fee,
            PaymentFragment.FeeType type,
            TextView tvValue
    ) {
        LayoutInflater layoutInflater = getLayoutInflater();
        AlertDialog.Builder dialogBuilder = null;
        View contentView = layoutInflater.inflate(global.taas.wez.driver.R.layout.payment_edit_dialog, null);
        TextView titleTextView = contentView.findViewById(global.taas.wez.driver.R.id.tvTitle);
        // The prefill drops a trailing .0, so 25.0 becomes "25" while 12.5 stays "12.5". A zero or
        // negative fee gives an empty field.
        String valueEdit = fee > 0.0 ? String.valueOf(fee) : "";
        boolean enableLimitInput = false;
        if (valueEdit.endsWith(".0")) {
            valueEdit = valueEdit.replace(".0", "");
        }

        // The driver input limit applies only to other fees. For the basic fare the limit value is
        // still passed, but ButtonToggleListener ignores it.
        if (type == PaymentFragment.FeeType.OTHER) {
            enableLimitInput = getReceipt().getOtherFeeLimitDriverInputActive();
        }
        double otherFeeDriverLimit = getReceipt().getOtherFeeDriverCanInput();
        EditText edtOtherFee = contentView.findViewById(global.taas.wez.driver.R.id.edtOtherFee);
        View btnEdit = contentView.findViewById(global.taas.wez.driver.R.id.btnEdit);
        View btnCancel = contentView.findViewById(global.taas.wez.driver.R.id.btnCancel);
        View imvClean = contentView.findViewById(global.taas.wez.driver.R.id.imvClean);
        UtilsKt.setOnUserClickListener(imvClean, new ClearTextListener(edtOtherFee));
        String title;
        switch (type) {
            case BASIC:
                title = getString(global.taas.wez.driver.R.string.basic_fare);
                break;
            default:
                title = getString(global.taas.wez.driver.R.string.other_fees);
                break;
        }
        titleTextView.setText(title);

        // The listener is registered before the prefill is written, so the button state can follow
        // the starting text. The cursor is then placed at the end of that text.
        UtilsKt.setOnTextChangeListener(edtOtherFee, new ButtonToggleListener(btnEdit, enableLimitInput, otherFeeDriverLimit));
        edtOtherFee.setText(valueEdit);
        edtOtherFee.setSelection(valueEdit.length());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            dialogBuilder = UtilsKt.getMessageBarBuilder(activity);
        }
        // Without an attached activity, no dialog is shown and no button listeners are attached.
        if (dialogBuilder == null) {
            return;
        }
        dialogBuilder.setView(contentView);
        AlertDialog alertDialog = dialogBuilder.show();
        UtilsKt.setOnUserClickListener(btnEdit, new FareConfirmListener(edtOtherFee, type, this, tvValue, alertDialog));
        UtilsKt.setOnUserClickListener(btnCancel, new CancelDialogListener(alertDialog, this));
        showKeyboard(edtOtherFee);
    }
}
