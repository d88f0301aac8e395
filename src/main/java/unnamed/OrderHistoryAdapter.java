/*
 * Shows booking history as a list of BookingFare items under date headers. Each item gets a header
 * id from the hash of DateUtils.getDateTitle of its completed time, and HeaderViewHolder shows
 * that title plus a today or tomorrow tag. DeliveryViewHolder fills in the order id, time, fare,
 * destination, payment tag, status and service image for each booking. It reads the trip-logging
 * flag, the image prefix and the service image paths from the presenter. A click on an item passes
 * its current adapter position to onItemClick. Wherever a completed time is read and found
 * missing, the current UTC time takes its place.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.qupworld.lib.ui.ImageView;

import global.taas.wez.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import android.graphics.drawable.Drawable;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class OrderHistoryAdapter  extends BaseAdapter<BookingFare, BaseViewHolder> implements Bindable<BaseViewHolder> {

    /**
     * Public and mutable. DeliveryViewHolder reads it through getPresenter for isTripLogged,
     * getReceiptCurrency and getServiceImage.
     */
    public HistoryViewModel presenter;
    /**
     * Called with the absolute adapter position of a clicked item, looked up at click time.
     */
    public final Function1<Integer, Unit> onItemClick;

    /**
     * mContext is null-checked but not kept; views take their context from the parent or the item
     * view.
     */
    public OrderHistoryAdapter(Context mContext, HistoryViewModel presenter, Function1<? super Integer, Unit> onItemClick) {
        super();
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        Intrinsics.checkNotNullParameter(onItemClick, "onItemClick");
        this.presenter = presenter;
        // The cast narrows the wildcard type: a function that accepts Integer or a supertype of it
        // can be called with an Integer.
        this.onItemClick = (Function1<Integer, Unit>) onItemClick;
    }

    /**
     * Static accessor that the click listener in DeliveryViewHolder uses to reach onItemClick.
     */
    public static final Function1 getOnItemClick(OrderHistoryAdapter adapter) {
        return adapter.onItemClick;
    }

    /**
     * The header count equals the item count, so every item position can be asked for a header id.
     */
    @Override
    public int getHeaderItemCount() {
        return this.getItemCount();
    }

    /**
     * Position -1 returns -1 directly without reading an item. Any other position uses the
     * hashCode of the date title, so bookings that get the same title get the same id.
     */
    @Override
    public long getHeaderId(int position) {
        long itemId;
        if (position == -1) {
            itemId = (long) position;
        } else {
            BookingFare item = this.getItem(position);
            String time = item.getCompletedTime();
            if (time == null) {
                // This fallback uses Date.toString, while DeliveryViewHolder formats its fallback
                // with DateUtils.formatDate. getDateTitle receives this string as it is.
                time = DateTime.now(DateTimeZone.UTC).toDate().toString();
                Intrinsics.checkNotNullExpressionValue(time, "now(DateTimeZone.UTC).toDate().toString()");
            }

            itemId = (long) DateUtils.INSTANCE.getDateTitle(time).hashCode();
        }

        return itemId;
    }

    public final HistoryViewModel getPresenter() {
        return this.presenter;
    }

    /**
     * Same body as onBindViewHolder: both hand the item at position to the holder's bind.
     */
    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.getItem(position));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(this.getItem(position));
    }

    /**
     * Every header uses view_header and a static HeaderViewHolder, which needs no reference to the
     * adapter.
     */
    @Override
    public BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf…      false\n            )");
        BaseViewHolder holder = new OrderHistoryAdapter.HeaderViewHolder(view);
        return holder;
    }

    /**
     * viewType is ignored: every row inflates history_delivery_item into a DeliveryViewHolder.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_delivery_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(parent.context).inf…      false\n            )");
        return new OrderHistoryAdapter.DeliveryViewHolder(view);
    }

    public static final class HeaderViewHolder extends BaseViewHolder {

        @Override
        public void bind(Object any) {
            Intrinsics.checkNotNullParameter(any, "any");
            BookingFare booking;
            if (any instanceof BookingFare) {
                booking = (BookingFare) any;
            } else {
                booking = null;
            }

            if (booking == null) {

            } else {
                View itemView = this.itemView;
                String time = booking.getCompletedTime();
                if (time == null) {
                    time = DateTime.now(DateTimeZone.UTC).toDate().toString();
                    Intrinsics.checkNotNullExpressionValue(time, "now(DateTimeZone.UTC).toDate().toString()");
                }

                TextView titleView = (TextView) itemView.findViewById(ViewIds.title_text);
                DateUtils dateUtils = DateUtils.INSTANCE;
                titleView.setText(dateUtils.getDateTitle(time));
                // Both calendars use the device default time zone. today holds the current
                // instant, and date is set from the parsed completed time.
                Calendar today = Calendar.getInstance();
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(dateUtils.parseDate(time).getTime());
                // Day, month and year are read before the next step moves today forward, because
                // that set can change all three fields.
                int todayDay = today.get(Calendar.DAY_OF_MONTH);
                int todayMonth = today.get(Calendar.MONTH);
                int todayYear = today.get(Calendar.YEAR);
                // Calendar is lenient by default, so adding one day rolls over. On 31 January the
                // day becomes 1 and the month becomes February, and the tomorrow check then reads
                // those values.
                today.set(Calendar.DAY_OF_MONTH, todayDay + 1);
                int tomorrowDay = today.get(Calendar.DAY_OF_MONTH);
                // The today check compares the day of month, the month and the year. The tomorrow
                // check compares the day and the month, read after the roll above.
                if (todayDay == date.get(Calendar.DAY_OF_MONTH) && todayMonth == date.get(Calendar.MONTH) && todayYear == date.get(Calendar.YEAR)) {
                    ((TextView) itemView.findViewById(ViewIds.title_text_date)).setText(itemView.getContext().getString(R.string.today));
                    // Both labelled branches make title_text_date visible again, because the else
                    // branch hides it and the same header view can later be bound to another date.
                    UtilsKt.setVisible((TextView) itemView.findViewById(ViewIds.title_text_date));
                } else if (tomorrowDay == date.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                    ((TextView) itemView.findViewById(ViewIds.title_text_date)).setText(itemView.getContext().getString(R.string.tomorrow));
                    UtilsKt.setVisible((TextView) itemView.findViewById(ViewIds.title_text_date));
                } else {
                    // Any other date hides the label view, while the title set above still shows.
                    TextView dateView = (TextView) itemView.findViewById(ViewIds.title_text_date);
                    Intrinsics.checkNotNullExpressionValue(dateView, "title_text_date");
                    UtilsKt.setInvisible(dateView);
                }

            }
        }

        public HeaderViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
        }
    }

    /**
     * Inner, not static, so bind can reach the adapter's presenter and onItemClick through
     * OrderHistoryAdapter.this.
     */
    public final class DeliveryViewHolder extends BaseViewHolder {
        /**
         * The inflated row view, used as the target of the click listener.
         */
        public final View rootView;

        /**
         * Fills the row in a fixed order: order id, time, fare, destination, payment tag, status,
         * service image, then the click listener. A non-BookingFare argument leaves the row
         * untouched.
         */
        @Override
        @SuppressLint({"NewApi"})
        public void bind(Object any) {
            Intrinsics.checkNotNullParameter(any, "any");
            BookingFare booking;
            if (any instanceof BookingFare) {
                booking = (BookingFare) any;
            } else {
                booking = null;
            }

            if (booking == null) {

            } else {

                View itemView = this.itemView;

                ArrayList<? extends DeliveryInfo.DeliveryAddress> recipients;

                String shortAddress = null;
                // Null-safe, case-sensitive match: the third argument false means case is not
                // ignored, so Food counts as another service.
                boolean isFoodOrMart = StringsKt.equals(booking.getCarTypeService(), "food", false) || StringsKt.equals(booking.getCarTypeService(), "mart", false);

                Address address;
                TextView orderIdView = (TextView) itemView.findViewById(ViewIds.tvOrderId);
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                // A book id of A12 shows as #A12.
                orderIdView.setText(String.format("#%s", Arrays.copyOf(new Object[]{booking.getBookId()}, 1)));
                View timeView = itemView.findViewById(ViewIds.tvTime);
                Intrinsics.checkNotNull(timeView);
                TextView timeText = (TextView) timeView;
                DateUtils dateUtils = DateUtils.INSTANCE;
                String completedTime = booking.getCompletedTime();
                if (completedTime == null) {
                    completedTime = DateUtils.formatDate(DateTime.now(DateTimeZone.UTC).toDate());
                }
                Intrinsics.checkNotNull(completedTime);
                // A missing completedTime falls back to now, as in the header code.
                timeText.setText(dateUtils.formatDateTime(completedTime, booking.getTimeZoneDestination(), OrderHistoryAdapter.this.getPresenter().isTripLogged()));
                CurrencyFormatter currencyFormatter = CurrencyFormatter.INSTANCE;
                // The total is formatted with the booking's ISO currency code before it is set on
                // tvFare.
                CharSequence fare = currencyFormatter.format(booking.getCurrencyISO(), booking.getTotal());
                View fareView = itemView.findViewById(ViewIds.tvFare);
                Intrinsics.checkNotNull(fareView);
                TextView fareText = (TextView) fareView;
                fareText.setText(fare);
                // Food and mart rows show the first merchant's name. A missing DeliveryInfo or an
                // empty merchant list leaves tvDestination as it was.
                if (isFoodOrMart) {
                    DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
                    if (deliveryInfo != null) {
                        recipients = deliveryInfo.getMerchants();
                    } else {
                        recipients = null;
                    }

                    // The list is checked for both null and empty before get(0), which would throw
                    // on an empty list.
                    DeliveryInfo.DeliveryAddress recipient = recipients != null && !recipients.isEmpty() ?  recipients.get(0) : null;
                    if (recipient != null) {
                        ((TextView) itemView.findViewById(ViewIds.tvDestination)).setText(recipient.getName());
                    }
                } else {
                    // Other services show the first recipient's address after the to label.
                    DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
                    if (deliveryInfo != null) {
                        recipients = deliveryInfo.getRecipients();
                    } else {
                        recipients = null;
                    }

                    boolean isEmpty;
                    // The labeled block sets isEmpty to false only for a non-null, non-empty list;
                    // every other path reaches the true assignment.
                    check: {
                        if (recipients != null) {
                            if (!recipients.isEmpty()) {
                                isEmpty = false;
                                break check;
                            }
                        }

                        isEmpty = true;
                    }

                    if (!isEmpty) {

                        // The list is non-empty here, so firstOrNull returns element 0, and it is
                        // null only if that element is null.
                        DeliveryInfo.DeliveryAddress recipient = CollectionsKt.firstOrNull(recipients);

                        if (recipient != null && (address = recipient.getAddress()) != null) {
                            shortAddress = address.getAddress();
                        }

                        TextView destinationView = (TextView) itemView.findViewById(ViewIds.tvDestination);
                        stringCompanion = StringCompanionObject.INSTANCE;
                        String toLabel = itemView.getContext().getString(R.string.to);
                        // A label L and an address A give L A, joined by a space. A missing
                        // address gives L followed by a single space.
                        String destination = String.format("%s %s", Arrays.copyOf(new Object[]{toLabel, shortAddress != null ? shortAddress : ""}, 2));
                        Intrinsics.checkNotNullExpressionValue(destination, "format(format, *args)");
                        destinationView.setText(destination);
                    }
                }

                // The tag is hidden first so that a rebound row with neither cash flag does not
                // keep a tag from its earlier booking.
                TextView tv_order_mode = (TextView) itemView.findViewById(ViewIds.tv_order_mode);

                UtilsKt.setInvisible(tv_order_mode);

                DeliveryInfo deliveryInfo = booking.getDeliveryInfo();
                // areEqual against true makes a null result count as false.
                boolean isCod = deliveryInfo == null ? false : Intrinsics.areEqual(deliveryInfo.getCashOnDelivery(), true);
                if(isCod) {
                    TextView modeView = (TextView) itemView.findViewById(ViewIds.tv_order_mode);

                    UtilsKt.setVisible(modeView);

                    Context context = modeView.getContext();
                    modeView.setBackground(UtilsKt.resolveDrawable(context, R.drawable.bg_tag_cod));
                    modeView.setText(modeView.getContext().getString(R.string.cod));
                }

                // The pickup check runs after the delivery check, so when both flags are set the
                // row ends with the COP background and text.
                boolean isCop = booking.getDeliveryInfo() != null ? booking.getDeliveryInfo().getCashOnPickUp() : false;
                if(isCop) {
                    TextView modeView = (TextView) itemView.findViewById(ViewIds.tv_order_mode);

                    UtilsKt.setVisible(modeView);
                    Context context = modeView.getContext();
                    modeView.setBackground(UtilsKt.resolveDrawable(context, R.drawable.bg_tag_cop));
                    modeView.setText(modeView.getContext().getString(R.string.cop));
                }


                String nowStatus = booking.getTransactionStatus();
                if (nowStatus != null) {
                    // Locale.US keeps lowercasing independent of the device language, so status
                    // strings can match the lowercase literals below.
                    nowStatus = nowStatus.toLowerCase(Locale.US);
                } else {
                    nowStatus = null;
                }

                // Each case confirms the exact string with equals. A miss falls through the later
                // cases and leaves the switch, as does a null status.
                status: {
                    if (nowStatus != null) {
                        switch(nowStatus.hashCode()) {
                            case -1039720386:
                                if (nowStatus.equals("noshow")) {
                                    TextView statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                                    Intrinsics.checkNotNull(statusView);
                                    // noshow, canceled and incident share one text color; only the
                                    // string resource differs.
                                    statusView.setTextColor(Color.parseColor("#EE6352"));
                                    statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                                    Intrinsics.checkNotNull(statusView);
                                    statusView.setText(R.string.noshow);
                                    break status;
                                }
                            case -123173735:
                                if (nowStatus.equals("canceled")) {
                                    TextView statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                                    Intrinsics.checkNotNull(statusView);
                                    statusView.setTextColor(Color.parseColor("#EE6352"));
                                    statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                                    Intrinsics.checkNotNull(statusView);
                                    statusView.setText(R.string.canceled);
                                    break status;
                                }
                            case 86983890:
                                if (nowStatus.equals("incident")) {
                                    TextView statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                                    Intrinsics.checkNotNull(statusView);
                                    statusView.setTextColor(Color.parseColor("#EE6352"));
                                    statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                                    Intrinsics.checkNotNull(statusView);
                                    statusView.setText(R.string.incident);
                                    break status;
                                }
                        }
                    }

                    // Reached for every status other than the three above, including null. It
                    // shows status_completed in a separate color.
                    TextView statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                    Intrinsics.checkNotNull(statusView);
                    statusView.setTextColor(Color.parseColor("#4FAF4F"));
                    statusView = (TextView) itemView.findViewById(ViewIds.tvStatus);
                    Intrinsics.checkNotNull(statusView);
                    statusView.setText(R.string.status_completed);
                }

                // Load the car type image from the base URL plus the service or vehicle image path
                String receiptCurrency = OrderHistoryAdapter.this.getPresenter().getReceiptCurrency();
                // carType is compared exactly here, matching the isFoodOrMart test above.
                String carType = booking.getCarTypeService();
                if (Intrinsics.areEqual(carType , "food")) {
                    CharSequence imagePath = OrderHistoryAdapter.this.getPresenter().getServiceImage("food");

                    // A null or empty service image path skips Glide and sets the food default
                    // drawable directly.
                    if (!(imagePath == null || imagePath.length() == 0)) {
                        RequestBuilder<Drawable> request = Glide.with(itemView.getContext()).load(Intrinsics.stringPlus(receiptCurrency, imagePath));
                        // Glide shows the default drawable while loading and again if the load
                        // fails.
                        request.placeholder(R.drawable.ic_food_default);
                        request.error(R.drawable.ic_food_default);
                        request.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
                    } else {
                        ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageResource(R.drawable.ic_food_default);
                    }
                } else if(Intrinsics.areEqual(carType , "mart")){
                    // Same flow as the food branch, using the mart path and the mart default
                    // drawable.
                    CharSequence imagePath = OrderHistoryAdapter.this.getPresenter().getServiceImage("mart");

                    if (!(imagePath == null || imagePath.length() == 0)) {
                        RequestBuilder<Drawable> request = Glide.with(itemView.getContext()).load(Intrinsics.stringPlus(receiptCurrency, imagePath));
                        request.placeholder(R.drawable.ic_mart_default);
                        request.error(R.drawable.ic_mart_default);
                        request.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
                    } else {
                        ((ImageView) itemView.findViewById(ViewIds.imvCarType)).setImageResource(R.drawable.ic_mart_default);
                    }
                }else{
                    // Any other service always starts a Glide request built from the vehicle image
                    // path. The car type default drawable is shown while loading or on failure.
                    String url = Intrinsics.stringPlus(receiptCurrency, booking.getVehicleImageRequest());
                    RequestBuilder<Drawable> request = Glide.with(itemView.getContext()).load(url);
                    request.placeholder(R.drawable.ic_cartype_default);
                    request.error(R.drawable.ic_cartype_default);
                    request.into((ImageView) itemView.findViewById(ViewIds.imvCarType));
                }

                // Set on every bind. The position is read when the click happens rather than
                // captured at bind time, so a row that has moved since binding reports where it is
                // now.
                UtilsKt.setOnUserClickListener(rootView, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        Function1 onItemClick = OrderHistoryAdapter.getOnItemClick(OrderHistoryAdapter.this);
                        onItemClick.invoke(DeliveryViewHolder.this.getAbsoluteAdapterPosition());
                        return Unit.INSTANCE;
                    }
                });
            }
        }

        public DeliveryViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // Kept so bind can attach the click listener to the whole row.
            this.rootView = view;
        }
    }
}
