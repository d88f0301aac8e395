/*
 * Holds the fare, fee and payment details of one booking and derives the amounts shown and charged
 * from them. Most fees come as three things: a base value, an on/off flag and a nullable edit
 * override. Each getX...Value method resolves them in a fixed order, in most cases override first,
 * then flag, then base value. getSubTotalValue adds up the parts of the subtotal and stores the
 * sum in subTotal. Tax, tip, tech fee, commission, promo and getTotal all read that stored field,
 * so getSubTotalValue must run first for them to see current edits. getTotal also writes
 * creditTransactionFee and getSurchargeValue writes dynamicSurcharge as side effects, and the
 * nested Companion maps a payment method and canceller string to a string resource.
 */
package unnamed;

import android.text.TextUtils;

import global.taas.wez.driver.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Equality and hash code depend only on bookId, so two instances for the same booking count as
 * equal in sets and maps even when their fares differ. Being Serializable, every field type stored
 * here must also be serializable for the whole object to be written out.
 */
public final class BookingFare implements Serializable {
    /**
     * Integer payment type codes. The values have gaps (0 to 4, 6, 8 to 10, 12 to 14, 16, 17, 20,
     * 21), so treat them as keys rather than as an index range.
     */
    public static final int PAY_BY_APPLE = 10;
    public static final int PAY_BY_CASH = 0;
    public static final int PAY_BY_CASH_BY_RECIPIENT = 17;
    public static final int PAY_BY_CASH_BY_SENDER = 16;
    public static final int PAY_BY_DIRECT_BILLING = 6;
    public static final int PAY_BY_DMC_CARD = 12;
    public static final int PAY_BY_FLEET_CARD = 3;
    public static final int PAY_BY_INPUT = 2;
    public static final int PAY_BY_PASSENGER = 1;
    public static final int PAY_BY_PAX_WALLET = 13;
    public static final int PAY_BY_PRE_PAID = 8;
    public static final int PAY_BY_QR_CODE = 9;
    public static final int PAY_BY_SWIPE_CARD = 4;
    public static final int PAY_BY_TNG_WALLET = 14;
    public static final int PAY_BY_VIPPS = 20;
    public static final int PAY_EXTERNAL_WALLET = 21;
    /**
     * Payment method keys matched by getPaidByTextRes after its input is lower-cased with
     * Locale.US. A key with an upper-case letter could never match, so these must stay lower-case.
     */
    public static final String PAY_DMC_CARD = "creditcardexternal";
    public static final String APPLE_PAY = "applepay";
    public static final String MDISPATCHER_CARD = "mdispatchercard";
    public static final String CASH_BY_SENDER = "cashbysender";
    public static final String FLEET_CARD = "fleetcard";
    public static final String CASH_BY_RECIPIENT = "cashbyrecipient";
    public static final String CREDIT = "credit";
    public static final String CASH = "cash";
    public static final String PAX_WALLET = "paxwallet";
    public static final String CORPORATE_CARD = "corporatecard";
    public static final String DIRECT_INVOICING = "directbilling";
    public static final String VIPPS = "vippsewallet";
    public static final String TNG_WALLET = "tngewallet";
    public static final String EXTERNAL_WALLET = "externalwallet";
    public static final String PREPAID = "prepaid";
    public static final String QR_CODE = "qrcode";
    /**
     * CANCELED is itself a paidBy key. The canceller values that follow are matched against the
     * separate canceller argument under the same lower-casing rule.
     */
    public static final String CANCELED = "canceled";
    public static final String CANCELED_BY_PASSENGER = "passenger";
    public static final String CANCELED_BY_DRIVER = "driver";
    public static final String CANCELED_BY_API = "api";
    public static final String CANCELED_BY_MERCHANT = "merchant";
    public static final String CANCELED_BY_DISPATCH = "dispatch";
    public static final String CANCELED_BY_MDISPATCHER = "mdispatcher";
    public static final String CANCELED_TIMEOUT = "timeout";
    public static final String CANCELED_BY_CC = "cc";
    public static final String CANCELED_BY_WB = "webbooking";
    public static final String CANCELED_BY_PARTNER = "partner";
    public static final String CANCELED_BY_DMC = "dmc";
    public static final String CANCELED_BY_CORPORATE_ADMIN = "corpad";
    /**
     * INCIDENT and NO_SHOW are further paidBy keys, each mapped to its own label in
     * getPaidByTextRes.
     */
    public static final String INCIDENT = "incident";
    public static final String NO_SHOW = "noshow";
    public static final String CAB_HAILING = "Car-hailing";
    /**
     * Single shared instance that holds getPaidByTextRes, reached as BookingFare.Companion.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Selects how commission, promo and surcharge are derived. True computes them from rates
     * applied to the stored subTotal or basic fare. False uses the stored amounts bookingFee,
     * promoAmount and rushHour as they are.
     */
    public boolean actualFare;
    public boolean addNote;
    public double addOnPrice;
    /**
     * Drives isServiceActive and editAdditionalService. A null or empty list counts as having no
     * additional service in both.
     */
    public ArrayList<ServiceItem> additionalServices;
    public boolean airportActive;
    /**
     * Nullable *Edit fields like this one are overrides. Null means not edited, and any non-null
     * value, zero included, takes the place of the computed or stored amount in the matching
     * getter. getServiceFeeValue is the one exception: it applies its override only while service
     * is active.
     */
    public Double airportFeeEdit;
    public double airportSurcharge;
    public String approvalCode;
    public double authAmount;
    public Double basicFareEdit;
    public String bookFrom;
    public String bookId;
    public double bookingFee;
    /**
     * Integer flag; isBookingFeeActive treats exactly 1 as active and every other value, negatives
     * included, as inactive.
     */
    public int bookingFeeActive;
    public Double bookingFeeEdit;
    public String bookingNotes;
    public String canceller;
    public double changedAmount;
    public String commissionType;
    public double commissionValue;
    public String completedTime;
    public String couponType;
    public double couponValue;
    public CreditInfo creditInfo;
    /**
     * Overwritten by every getTotal call with the percent part plus the fixed part. A value set
     * through the setter lasts only until the next total is computed.
     */
    public double creditTransactionFee;
    public double creditTransactionFeeAmount;
    public double creditTransactionFeePercent;
    public String currencyISO;
    public String customerFirstName;
    public String customerLastName;
    public String customerName;
    public boolean delivery;
    public DeliveryInfo deliveryInfo;
    public String destination;
    public Address.AddressDetails destinationAddressDetails;
    public double distanceTour;
    /**
     * Overwritten by getSurchargeValue whenever actualFare is true and no rushHourFeeEdit is set.
     * Otherwise it keeps whatever the setter stored.
     */
    public double dynamicSurcharge;
    public boolean editBasicFare;
    public boolean editOtherFees;
    public boolean editTax;
    public boolean editTip;
    public List<Destination> extraDestination;
    public double fare;
    /**
     * Boxed so that null can stand for no value, unlike paymentType, which defaults to 0.
     */
    public Integer firstRqPaymentType;
    public double fleetServiceFee;
    /**
     * getFleetServiceActive needs serviceActive plus a non-empty list here. The same serviceActive
     * flag also gates additionalServices through isServiceActive.
     */
    public ArrayList<ServiceItem> fleetServices;
    public Double grossEarning;
    public double heavyTraffic;
    public boolean heavyTrafficActive;
    public boolean isHeavyTraffic;
    /**
     * An int despite the is prefix. It is written by the setMinimum(int) overload, while
     * setMinimum(double) writes minimum instead.
     */
    public int isMinimum;
    public boolean isPending;
    public boolean isVipPassenger;
    public double itemValue;
    /**
     * Takes priority over taxEdit in getTaxValueBaseOnSubTotal and is written by the
     * setTaxEdit(double) overload. Neither isNotEditFare nor isEditTaxEnable checks it.
     */
    public Double localEditTax;
    /**
     * Takes priority over tipEdit in getTipValue and is written by the setTipEdit(double)
     * overload. Neither isNotEditFare nor isEditTipEnable checks it.
     */
    public Double localEditTip;
    /**
     * Cap applied only to a percentage promo in getPromoValueBaseOnSubTotal. Zero or below means
     * no cap.
     */
    public double maximumValue;
    public boolean meetDriverActive;
    public double meetDriverFee;
    public Double meetDriverFeeEdit;
    public double minimum;
    public boolean otherFeeActive;
    public String otherFeeDetail;
    public double otherFeeDriverCanInput;
    public boolean otherFeeLimitDriverInputActive;
    public double otherFees;
    public Double otherFeesEdit;
    public String paidBy;
    public double partnerCommission;
    public String passengerAvatar;
    public String paymentStatus;
    public int paymentType;
    public String pickup;
    public Address.AddressDetails pickupAddressDetails;
    public String pickupTime;
    public int pricingType;
    public double promoAmount;
    public Double promoAmountEdit;
    public String promoCode;
    public String promoCustomerType;
    public String psgEmail;
    public String qrImage;
    public String qrName;
    public boolean rating;
    public String receiptComment;
    public double receivedAmount;
    public double remainingAmount;
    public boolean rideSharing;
    public double rushHour;
    public boolean rushHourActive;
    public Double rushHourFeeEdit;
    public boolean serviceActive;
    public double serviceFee;
    public Double serviceFeeEdit;
    public boolean shortTripChanged;
    /**
     * Cached subtotal, refreshed by getSubTotalValue and also settable directly. The
     * percentage-based fee getters and getTotal read it without recomputing it.
     */
    public double subTotal;
    public double surchargeFee;
    /**
     * Multiplier for the dynamic surcharge. A value of 1 or more adds (parameter - 1) times the
     * basic fare; anything below 1 adds nothing.
     */
    public double surchargeParameter;
    public String surchargeType;
    public double tax;
    public boolean taxActive;
    public Double taxEdit;
    public double taxFee;
    /**
     * Tax rate in percent, applied by getTaxValueBaseOnSubTotal to subTotal minus addOnPrice.
     */
    public double taxValue;
    public double techFee;
    public boolean techFeeActive;
    public Double techFeeEdit;
    public String techFeeType;
    /**
     * Read as a fixed amount or as a percent depending on techFeeType. Both setTechFeeValue and
     * setGetTechFeeValue write this field.
     */
    public double techFeeValue;
    public String timeZoneDestination;
    /**
     * Tip rate in percent while tipActive is set; getTipValue applies it to subTotal minus
     * addOnPrice.
     */
    public double tip;
    public boolean tipActive;
    public Double tipEdit;
    public double tipFee;
    public String token;
    public double tollFee;
    public boolean tollFeeActive;
    public double tollFeeDriverCanInput;
    public Double tollFeeEdit;
    public boolean tollFeeLimitDriverInputActive;
    public double total;
    public double totalCharged;
    public double totalOrder;
    public boolean trackingLog;
    public String transactionStatus;
    public double transferredAmount;
    public boolean travellerSignature;
    /**
     * These reference fields start non-null, so they can be read without a null check until a
     * setter stores null.
     */
    public Boolean dispatchRideSharing = Boolean.FALSE;
    public String otherFeesDetails = "";
    public String carTypeService = "";
    public String typeBooking = "";
    public String vehicleImageRequest = "";
    /**
     * Added to the total in getTotal; null is read as zero there and in isMarkupPrice.
     */
    public Double markupDifference;
    public Double paxWalletBalance;
    public Double driverCreditBalance;

    /**
     * Double instances are immutable, so the three fields can safely share one boxed zero.
     */
    public BookingFare() {
        Double zero = Double.valueOf(0.0d);
        this.markupDifference = zero;
        this.paxWalletBalance = zero;
        this.driverCreditBalance = zero;
    }

    /** True when the service fee was not edited and at least one additional service is not compulsory. */
    public final boolean editAdditionalService() {
        // An edited service fee locks the service list, so nothing is editable, whatever the items
        // are.
        if (this.serviceFeeEdit != null) {
            return false;
        }
        ArrayList<ServiceItem> services = this.additionalServices;
        // Null and empty lists give false before any item is looked at.
        if (services == null || services.isEmpty()) {
            return false;
        }
        for (ServiceItem service : services) {
            // The comparison ignores case, so "compulsory" also matches. A service whose type is
            // null differs from Compulsory and so counts as editable.
            if (!StringsKt.equals("Compulsory", service.getType(), true)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Only bookId is compared, so two instances whose bookId is null are equal to each other.
        return (obj instanceof BookingFare) && Intrinsics.areEqual(((BookingFare) obj).bookId, this.bookId);
    }

    public final boolean getActualFare() {
        return this.actualFare;
    }

    public final boolean getAddNote() {
        return this.addNote;
    }

    public final double getAddOnPrice() {
        return this.addOnPrice;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes what
     * isServiceActive and editAdditionalService report.
     */
    public final ArrayList<ServiceItem> getAdditionalServices() {
        return this.additionalServices;
    }

    public final boolean getAirportActive() {
        return this.airportActive;
    }

    public final Double getAirportFeeEdit() {
        return this.airportFeeEdit;
    }

    public final double getAirportSurcharge() {
        return this.airportSurcharge;
    }

    /**
     * Override first, then the surcharge only while airportActive. For example, edit null with
     * active true and surcharge 5 gives 5, while an edit of 3 gives 3 even when the flag is off.
     */
    public final double getAirportSurchargeValue() {
        Double edit = this.airportFeeEdit;
        return edit != null ? edit.doubleValue() : this.airportActive ? this.airportSurcharge : 0.0d;
    }

    public final String getApprovalCode() {
        return this.approvalCode;
    }

    public final double getAuthAmount() {
        return this.authAmount;
    }

    /**
     * Edited basic fare if set, otherwise the stored fare. It feeds getSubTotalValue and the
     * percent and dynamic parts of getSurchargeValue.
     */
    public final double getBasicFare() {
        Double edit = this.basicFareEdit;
        return edit != null ? edit.doubleValue() : this.fare;
    }

    public final Double getBasicFareEdit() {
        return this.basicFareEdit;
    }

    public final String getBookFrom() {
        return this.bookFrom;
    }

    public final String getBookId() {
        return this.bookId;
    }

    public final double getBookingFee() {
        return this.bookingFee;
    }

    public final int getBookingFeeActive() {
        return this.bookingFeeActive;
    }

    public final Double getBookingFeeEdit() {
        return this.bookingFeeEdit;
    }

    public final String getBookingNotes() {
        return this.bookingNotes;
    }

    public final String getCanceller() {
        return this.canceller;
    }

    public final String getCarTypeService() {
        return this.carTypeService;
    }

    public final double getChangedAmount() {
        return this.changedAmount;
    }

    public final String getCommissionType() {
        return this.commissionType;
    }

    public final double getCommissionValue() {
        return this.commissionValue;
    }

    public final String getCompletedTime() {
        return this.completedTime;
    }

    public final String getCouponType() {
        return this.couponType;
    }

    public final double getCouponValue() {
        return this.couponValue;
    }

    public final CreditInfo getCreditInfo() {
        return this.creditInfo;
    }

    public final double getCreditTransactionFee() {
        return this.creditTransactionFee;
    }

    public final double getCreditTransactionFeeAmount() {
        return this.creditTransactionFeeAmount;
    }

    public final double getCreditTransactionFeePercent() {
        return this.creditTransactionFeePercent;
    }

    public final String getCurrencyISO() {
        return this.currencyISO;
    }

    public final String getCustomerFirstName() {
        return this.customerFirstName;
    }

    public final String getCustomerLastName() {
        return this.customerLastName;
    }

    public final String getCustomerName() {
        return this.customerName;
    }

    public final boolean getDelivery() {
        return this.delivery;
    }

    public final DeliveryInfo getDeliveryInfo() {
        return this.deliveryInfo;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final Address.AddressDetails getDestinationAddressDetails() {
        return this.destinationAddressDetails;
    }

    public final Boolean getDispatchRideSharing() {
        return this.dispatchRideSharing;
    }

    public final double getDistanceTour() {
        return this.distanceTour;
    }

    public final Double getDriverCreditBalance() {
        return this.driverCreditBalance;
    }

    public final double getDynamicSurcharge() {
        return this.dynamicSurcharge;
    }

    public final boolean getEditBasicFare() {
        return this.editBasicFare;
    }

    public final boolean getEditOtherFees() {
        return this.editOtherFees;
    }

    public final boolean getEditTax() {
        return this.editTax;
    }

    public final boolean getEditTip() {
        return this.editTip;
    }

    public final List<Destination> getExtraDestination() {
        return this.extraDestination;
    }

    public final double getFare() {
        return this.fare;
    }

    public final Integer getFirstRqPaymentType() {
        return this.firstRqPaymentType;
    }

    /**
     * True only when serviceActive is set and fleetServices holds at least one item. getTotal adds
     * fleetServiceFee only then.
     */
    public final boolean getFleetServiceActive() {
        return this.serviceActive && this.fleetServices != null && !this.fleetServices.isEmpty();
    }

    public final double getFleetServiceFee() {
        return this.fleetServiceFee;
    }

    public final ArrayList<ServiceItem> getFleetServices() {
        return this.fleetServices;
    }

    /**
     * Resolution order: bookingFeeEdit, then bookingFee when actualFare is false, then
     * commissionValue as a fixed amount when commissionType equals "amount" ignoring case, else a
     * percent of the whole stored subTotal rounded to 2 places. With subTotal 50 and a rate of 10
     * the result is 5.0. Unlike tech fee, tax and tip, addOnPrice is not subtracted first.
     */
    public final double getGetCommissionValue() {
        Double edit = this.bookingFeeEdit;
        return edit != null ? edit.doubleValue() : !this.actualFare ? this.bookingFee : StringsKt.equals("amount", this.commissionType, true) ? this.commissionValue : CurrencyFormatter.INSTANCE.round(this.subTotal * this.commissionValue / 100, 2);
    }

    /**
     * Override first, zero while techFeeActive is false, then techFeeValue as a fixed amount when
     * techFeeType is "amount" ignoring case, or else as a percent of subTotal minus addOnPrice.
     * With subTotal 50, addOnPrice 10 and a rate of 5 the result is 40 * 5 / 100 = 2.0.
     */
    public final double getGetTechFeeValue() {
        Double edit = this.techFeeEdit;
        return edit != null ? edit.doubleValue() : !this.techFeeActive ? 0.0d : StringsKt.equals("amount", this.techFeeType, true) ? this.techFeeValue : CurrencyFormatter.INSTANCE.round((this.subTotal - this.addOnPrice) * this.techFeeValue / 100, 2);
    }

    public final Double getGrossEarning() {
        return this.grossEarning;
    }

    public final double getHeavyTraffic() {
        return this.heavyTraffic;
    }

    public final boolean getHeavyTrafficActive() {
        return this.heavyTrafficActive;
    }

    /**
     * Decided by isHeavyTraffic, not heavyTrafficActive; the latter only controls
     * isEditHeavyTrafficEnable.
     */
    public final double getHeavyTrafficValue() {
        return this.isHeavyTraffic ? this.heavyTraffic : 0.0d;
    }

    public final double getItemValue() {
        return this.itemValue;
    }

    public final Double getLocalEditTax() {
        return this.localEditTax;
    }

    public final Double getLocalEditTip() {
        return this.localEditTip;
    }

    public final Double getMarkupDifference() {
        return this.markupDifference;
    }

    public final double getMaximumValue() {
        return this.maximumValue;
    }

    public final boolean getMeetDriverActive() {
        return this.meetDriverActive;
    }

    public final double getMeetDriverFee() {
        return this.meetDriverFee;
    }

    public final Double getMeetDriverFeeEdit() {
        return this.meetDriverFeeEdit;
    }

    /**
     * Override first, then the fee only while meetDriverActive. A set override applies even with
     * the flag off.
     */
    public final double getMeetDriverFeeValue() {
        Double edit = this.meetDriverFeeEdit;
        return edit != null ? edit.doubleValue() : !this.meetDriverActive ? 0.0d : this.meetDriverFee;
    }

    public final double getMinimum() {
        return this.minimum;
    }

    public final boolean getOtherFeeActive() {
        return this.otherFeeActive;
    }

    public final String getOtherFeeDetail() {
        return this.otherFeeDetail;
    }

    public final double getOtherFeeDriverCanInput() {
        return this.otherFeeDriverCanInput;
    }

    public final boolean getOtherFeeLimitDriverInputActive() {
        return this.otherFeeLimitDriverInputActive;
    }

    public final double getOtherFees() {
        return this.otherFees;
    }

    public final String getOtherFeesDetails() {
        return this.otherFeesDetails;
    }

    public final Double getOtherFeesEdit() {
        return this.otherFeesEdit;
    }

    /**
     * Override else the stored otherFees; otherFeeActive plays no part in this result.
     */
    public final double getOtherFeesValue() {
        Double edit = this.otherFeesEdit;
        return edit != null ? edit.doubleValue() : this.otherFees;
    }

    public final String getPaidBy() {
        return this.paidBy;
    }

    public final double getPartnerCommission() {
        return this.partnerCommission;
    }

    public final String getPassengerAvatar() {
        return this.passengerAvatar;
    }

    public final Double getPaxWalletBalance() {
        return this.paxWalletBalance;
    }

    public final String getPaymentStatus() {
        return this.paymentStatus;
    }

    public final int getPaymentType() {
        return this.paymentType;
    }

    public final String getPickup() {
        return this.pickup;
    }

    public final Address.AddressDetails getPickupAddressDetails() {
        return this.pickupAddressDetails;
    }

    public final String getPickupTime() {
        return this.pickupTime;
    }

    public final int getPricingType() {
        return this.pricingType;
    }

    public final double getPromoAmount() {
        return this.promoAmount;
    }

    public final Double getPromoAmountEdit() {
        return this.promoAmountEdit;
    }

    public final String getPromoCode() {
        return this.promoCode;
    }

    public final String getPromoCustomerType() {
        return this.promoCustomerType;
    }

    /**
     * Returns the discount that getTotal subtracts. Every branch reads stored fields only, so a
     * percentage result follows the last cached subTotal.
     */
    public final double getPromoValueBaseOnSubTotal() {
        Double edit = this.promoAmountEdit;
        // An override applies even when it exceeds maximumValue, because the cap is only checked
        // further down.
        if (edit != null) {
            return edit.doubleValue();
        }
        // Without actual fares the stored promoAmount is used as it is.
        if (!this.actualFare) {
            return this.promoAmount;
        }
        // With actual fares, a zero or negative subtotal or coupon value yields no discount, even
        // for a fixed-amount coupon.
        if (this.subTotal <= 0.0d || this.couponValue <= 0.0d) {
            return 0.0d;
        }
        // A couponType of "amount", ignoring case, takes the coupon value as a fixed discount with
        // no cap.
        if (StringsKt.equals("amount", this.couponType, true)) {
            return this.couponValue;
        }
        // percentage coupon, capped by maximumValue when one is set
        double rounded = CurrencyFormatter.INSTANCE.round((this.subTotal - this.addOnPrice) * this.couponValue / ((double) 100), 2);
        return (this.maximumValue > 0.0d && rounded > this.maximumValue) ? this.maximumValue : CurrencyFormatter.INSTANCE.round((this.subTotal - this.addOnPrice) * this.couponValue / ((double) 100), 2);
    }

    public final String getPsgEmail() {
        return this.psgEmail;
    }

    /**
     * Falls back to customerName when the first name is null or empty. customerLastName is not
     * used, and the result can itself be null.
     */
    public final String getPsgName() {
        String firstName = this.customerFirstName;
        return (firstName == null || firstName.length() == 0) ? this.customerName : firstName;
    }

    public final String getQrImage() {
        return this.qrImage;
    }

    public final String getQrName() {
        return this.qrName;
    }

    public final boolean getRating() {
        return this.rating;
    }

    public final String getReceiptComment() {
        return this.receiptComment;
    }

    public final double getReceivedAmount() {
        return this.receivedAmount;
    }

    public final double getRemainingAmount() {
        return this.remainingAmount;
    }

    public final boolean getRideSharing() {
        return this.rideSharing;
    }

    public final double getRushHour() {
        return this.rushHour;
    }

    public final boolean getRushHourActive() {
        return this.rushHourActive;
    }

    public final Double getRushHourFeeEdit() {
        return this.rushHourFeeEdit;
    }

    public final boolean getServiceActive() {
        return this.serviceActive;
    }

    public final double getServiceFee() {
        return this.serviceFee;
    }

    public final Double getServiceFeeEdit() {
        return this.serviceFeeEdit;
    }

    public final double getServiceFeeValue() {
        // The gate comes first. While isServiceActive is false the result is 0 even if
        // serviceFeeEdit is set; otherwise the edit wins over serviceFee.
        return !isServiceActive() ? 0.0d : this.serviceFeeEdit != null ? this.serviceFeeEdit.doubleValue() : this.serviceFee;
    }

    public final boolean getShortTripChanged() {
        return this.shortTripChanged;
    }

    public final double getSubTotal() {
        return this.subTotal;
    }

    public final boolean getSubTotalEditable() {
        // True when any one of five checks allows editing a subtotal part: basic fare, other fees,
        // heavy traffic, other-fee note, or a non-compulsory additional service.
        return isEditBasicFareEnable() || isEditOtherFeesEnable() || isEditHeavyTrafficEnable() || isEditOtherFeesNote() || editAdditionalService();
    }

    /**
     * Adds basic fare, surcharge, heavy traffic, other fees, service fee and addOnPrice. None of
     * these parts reads subTotal, so the order of the calls does not change the sum. Example: 40 +
     * 4 + 0 + 2 + 0 + 10 = 56. The surcharge call also refreshes dynamicSurcharge.
     */
    public final double getSubTotalValue() {
        double basicFare = getBasicFare();
        double surchargeValue = getSurchargeValue();
        double heavyTrafficValue = getHeavyTrafficValue();
        double otherFeesValue = getOtherFeesValue();
        double serviceFeeValue = getServiceFeeValue();
        double addOn = this.addOnPrice;
        double value = basicFare + surchargeValue + heavyTrafficValue + otherFeesValue + serviceFeeValue + addOn;
        // Cached so that the percentage-based getters and getTotal see this sum until the next
        // call or setSubTotal.
        this.subTotal = value;
        return value;
    }

    public final double getSurchargeFee() {
        return this.surchargeFee;
    }

    public final double getSurchargeParameter() {
        return this.surchargeParameter;
    }

    public final String getSurchargeType() {
        return this.surchargeType;
    }

    public final double getSurchargeValue() {
        // With an override, neither the percent surcharge nor the dynamic part is computed, and
        // dynamicSurcharge is left unchanged.
        Double edit = this.rushHourFeeEdit;
        if (edit != null) {
            return edit.doubleValue();
        }
        if (this.actualFare) {
            // Fixed surcharge, or a percent of the basic fare when surchargeType is "percent"
            // ignoring case. A basic fare of 40 with surchargeFee 10 as percent gives 4.0.
            double surcharge = StringsKt.equals("percent", this.surchargeType, true) ? CurrencyFormatter.INSTANCE.round(getBasicFare() * this.surchargeFee / 100, 2) : this.surchargeFee;
            double parameter = this.surchargeParameter;
            double dynamic;
            // With parameter 1.5 and basic fare 40 the dynamic part is 0.5 * 40 = 20.0. Exactly 1
            // gives 0, and so does any value below 1.
            if (parameter >= 1.0d) {
                dynamic = CurrencyFormatter.INSTANCE.round((parameter - 1) * getBasicFare(), 2);
            } else {
                dynamic = 0.0d;
            }
            // Stored as a side effect. The returned value is the dynamic part plus the fixed part,
            // 24.0 in the example above.
            this.dynamicSurcharge = dynamic;
            return dynamic + surcharge;
        }
        // Without actual fares the stored rushHour amount is returned; rushHourActive is not
        // consulted.
        return this.rushHour;
    }

    public final double getTax() {
        return this.tax;
    }

    public final boolean getTaxActive() {
        return this.taxActive;
    }

    public final Double getTaxEdit() {
        return this.taxEdit;
    }

    public final double getTaxFee() {
        return this.taxFee;
    }

    public final double getTaxValue() {
        return this.taxValue;
    }

    /**
     * Priority: localEditTax, then taxEdit, then a percent of subTotal minus addOnPrice while
     * taxActive, else 0. subTotal 110, addOnPrice 10 and taxValue 7 give 7.0.
     */
    public final double getTaxValueBaseOnSubTotal() {
        Double localEdit = this.localEditTax;
        if (localEdit != null) {
            return localEdit.doubleValue();
        }
        Double edit = this.taxEdit;
        if (edit != null) {
            return edit.doubleValue();
        }
        if (this.taxActive) {
            return CurrencyFormatter.INSTANCE.round((this.subTotal - this.addOnPrice) * this.taxValue / ((double) 100), 2);
        }
        return 0.0d;
    }

    public final double getTechFee() {
        return this.techFee;
    }

    public final boolean getTechFeeActive() {
        return this.techFeeActive;
    }

    public final Double getTechFeeEdit() {
        return this.techFeeEdit;
    }

    public final String getTechFeeType() {
        return this.techFeeType;
    }

    public final double getTechFeeValue() {
        return this.techFeeValue;
    }

    public final String getTimeZoneDestination() {
        // TextUtils.isEmpty covers both null and the empty string, and either one falls back to
        // the device's default time zone ID. The result is therefore never null.
        if (TextUtils.isEmpty(this.timeZoneDestination)) {
            return TimeZone.getDefault().getID();
        }
        return this.timeZoneDestination;
    }

    public final double getTip() {
        return this.tip;
    }

    public final boolean getTipActive() {
        return this.tipActive;
    }

    public final Double getTipEdit() {
        return this.tipEdit;
    }

    public final double getTipFee() {
        return this.tipFee;
    }

    /**
     * Same priority as tax: localEditTip, then tipEdit, then a percent of subTotal minus
     * addOnPrice while tipActive, else 0. subTotal 60, addOnPrice 10 and tip 10 give 5.0.
     */
    public final double getTipValue() {
        Double localEdit = this.localEditTip;
        if (localEdit != null) {
            return localEdit.doubleValue();
        }
        Double edit = this.tipEdit;
        if (edit != null) {
            return edit.doubleValue();
        } else if (this.tipActive) {
            return CurrencyFormatter.INSTANCE.round((this.subTotal - this.addOnPrice) * this.tip / ((double) 100), 2);
        } else {
            return 0.0d;
        }
    }

    public final String getToken() {
        return this.token;
    }

    public final double getTollFee() {
        return this.tollFee;
    }

    public final boolean getTollFeeActive() {
        return this.tollFeeActive;
    }

    public final double getTollFeeDriverCanInput() {
        return this.tollFeeDriverCanInput;
    }

    public final Double getTollFeeEdit() {
        return this.tollFeeEdit;
    }

    public final boolean getTollFeeLimitDriverInputActive() {
        return this.tollFeeLimitDriverInputActive;
    }

    /**
     * Override else the stored tollFee; tollFeeActive and the driver input limits play no part in
     * this result.
     */
    public final double getTollFeeValue() {
        Double edit = this.tollFeeEdit;
        return edit != null ? edit.doubleValue() : this.tollFee;
    }

    public final double getTotal() {
        return this.total;
    }

    public final double getTotalCharged() {
        return this.totalCharged;
    }

    public final double getTotalOrder() {
        return this.totalOrder;
    }

    public final boolean getTrackingLog() {
        return this.trackingLog;
    }

    public final String getTransactionStatus() {
        return this.transactionStatus;
    }

    public final double getTransferredAmount() {
        return this.transferredAmount;
    }

    public final boolean getTravellerSignature() {
        return this.travellerSignature;
    }

    public final String getTypeBooking() {
        return this.typeBooking;
    }

    public final String getVehicleImageRequest() {
        return this.vehicleImageRequest;
    }

    @Override
    public int hashCode() {
        // Hashes bookId alone, which matches equals; a null bookId hashes to 0.
        String id = this.bookId;
        return id == null ? 0 : id.hashCode();
    }

    public final boolean isBookingFeeActive() {
        // Only the value 1 counts as active.
        return this.bookingFeeActive == 1;
    }

    /**
     * Editable only while the flag allows it and no override is stored yet. Once basicFareEdit is
     * set this returns false.
     */
    public final boolean isEditBasicFareEnable() {
        return this.editBasicFare && this.basicFareEdit == null;
    }

    public final boolean isEditHeavyTrafficEnable() {
        return this.heavyTrafficActive;
    }

    /**
     * Same pattern as the basic fare: the flag must be set and otherFeesEdit must still be null.
     */
    public final boolean isEditOtherFeesEnable() {
        return this.editOtherFees && this.otherFeesEdit == null;
    }

    public final boolean isEditOtherFeesNote() {
        return this.addNote;
    }

    /**
     * Checks taxEdit only, so a value in localEditTax does not make this false.
     */
    public final boolean isEditTaxEnable() {
        return this.editTax && this.taxEdit == null;
    }

    /**
     * Checks tipEdit only, so a value in localEditTip does not make this false.
     */
    public final boolean isEditTipEnable() {
        return this.editTip && this.tipEdit == null;
    }

    /**
     * There is no flag here; the toll fee stays editable until tollFeeEdit is set.
     */
    public final boolean isEditTollFeeEnable() {
        return this.tollFeeEdit == null;
    }

    public final boolean isFood() {
        String service = this.carTypeService;
        // Matches "food" or "mart" ignoring case; null or any other service gives false.
        return StringsKt.equals("food", service, true) || StringsKt.equals("mart", service, true);
    }

    public final boolean isFounderFund() {
        String customerType = this.promoCustomerType;
        // Surrounding whitespace is trimmed before the case-insensitive comparison. A null type
        // stays null and never equals "referral".
        String trimmed = customerType == null ? null : StringsKt.trim((CharSequence) customerType).toString();
        return StringsKt.equals("referral", trimmed, true);
    }

    public final boolean isHeavyTraffic() {
        return this.isHeavyTraffic;
    }

    public final boolean isMarkupPrice() {
        // Null, zero and negative differences all count as no markup.
        Double markup = this.markupDifference;
        return markup != null && markup.doubleValue() > 0.0d;
    }

    public final int isMinimum() {
        return this.isMinimum;
    }

    public final boolean isNotEditFare() {
        // True only when all twelve override fields are null. localEditTax and localEditTip are
        // not among them.
        return this.basicFareEdit == null && this.airportFeeEdit == null && this.meetDriverFeeEdit == null && this.rushHourFeeEdit == null && this.techFeeEdit == null && this.bookingFeeEdit == null && this.taxEdit == null && this.tipEdit == null && this.otherFeesEdit == null && this.promoAmountEdit == null && this.tollFeeEdit == null && this.serviceFeeEdit == null;
    }

    public final boolean isPending() {
        return this.isPending;
    }

    public final boolean isServiceActive() {
        // Requires both the flag and at least one additional service. getServiceFeeValue depends
        // on this check.
        return this.serviceActive && this.additionalServices != null && !this.additionalServices.isEmpty();
    }

    public final boolean isVipPassenger() {
        return this.isVipPassenger;
    }

    public final void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    public final void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    public final void setAddOnPrice(double addOnPrice) {
        this.addOnPrice = addOnPrice;
    }

    public final void setAdditionalServices(ArrayList<ServiceItem> additionalServices) {
        this.additionalServices = additionalServices;
    }

    public final void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public final void setAirportFeeEdit(Double airportFeeEdit) {
        this.airportFeeEdit = airportFeeEdit;
    }

    public final void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public final void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public final void setAuthAmount(double authAmount) {
        this.authAmount = authAmount;
    }

    public final void setBasicFareEdit(Double basicFareEdit) {
        this.basicFareEdit = basicFareEdit;
    }

    public final void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public final void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive;
    }

    public final void setBookingFeeEdit(Double bookingFeeEdit) {
        this.bookingFeeEdit = bookingFeeEdit;
    }

    public final void setBookingNotes(String bookingNotes) {
        this.bookingNotes = bookingNotes;
    }

    public final void setCanceller(String canceller) {
        this.canceller = canceller;
    }

    public final void setCarTypeService(String carTypeService) {
        this.carTypeService = carTypeService;
    }

    public final void setChangedAmount(double changedAmount) {
        this.changedAmount = changedAmount;
    }

    public final void setCommissionType(String commissionType) {
        this.commissionType = commissionType;
    }

    public final void setCommissionValue(double commissionValue) {
        this.commissionValue = commissionValue;
    }

    public final void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public final void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public final void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public final void setCreditInfo(CreditInfo creditInfo) {
        this.creditInfo = creditInfo;
    }

    public final void setCreditTransactionFee(double creditTransactionFee) {
        this.creditTransactionFee = creditTransactionFee;
    }

    public final void setCreditTransactionFeeAmount(double creditTransactionFeeAmount) {
        this.creditTransactionFeeAmount = creditTransactionFeeAmount;
    }

    public final void setCreditTransactionFeePercent(double creditTransactionFeePercent) {
        this.creditTransactionFeePercent = creditTransactionFeePercent;
    }

    public final void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public final void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public final void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public final void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public final void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public final void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        this.deliveryInfo = deliveryInfo;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final void setDestinationAddressDetails(Address.AddressDetails destinationAddressDetails) {
        this.destinationAddressDetails = destinationAddressDetails;
    }

    public final void setDispatchRideSharing(Boolean dispatchRideSharing) {
        this.dispatchRideSharing = dispatchRideSharing;
    }

    public final void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }

    public final void setDriverCreditBalance(Double driverCreditBalance) {
        this.driverCreditBalance = driverCreditBalance;
    }

    public final void setDynamicSurcharge(double dynamicSurcharge) {
        this.dynamicSurcharge = dynamicSurcharge;
    }

    public final void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public final void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    public final void setEditTax(boolean editTax) {
        this.editTax = editTax;
    }

    public final void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }

    public final void setExtraDestination(List<Destination> extraDestination) {
        this.extraDestination = extraDestination;
    }

    public final void setFare(double fare) {
        this.fare = fare;
    }

    public final void setFirstRqPaymentType(Integer firstRqPaymentType) {
        this.firstRqPaymentType = firstRqPaymentType;
    }

    public final void setFleetServiceFee(double fleetServiceFee) {
        this.fleetServiceFee = fleetServiceFee;
    }

    public final void setFleetServices(ArrayList<ServiceItem> fleetServices) {
        this.fleetServices = fleetServices;
    }

    /**
     * Despite its name this writes techFeeValue, the same field as setTechFeeValue. That is the
     * rate or amount input to getGetTechFeeValue, not an override; setTechFeeEdit sets the
     * override.
     */
    public final void setGetTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    public final void setGrossEarning(Double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public final void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    /**
     * Overload on boolean that writes isHeavyTraffic, which decides whether getHeavyTrafficValue
     * counts the amount. A double argument selects the other overload and sets the amount itself.
     */
    public final void setHeavyTraffic(boolean isHeavyTraffic) {
        this.isHeavyTraffic = isHeavyTraffic;
    }

    public final void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public final void setItemValue(double itemValue) {
        this.itemValue = itemValue;
    }

    public final void setLocalEditTax(Double localEditTax) {
        this.localEditTax = localEditTax;
    }

    public final void setLocalEditTip(Double localEditTip) {
        this.localEditTip = localEditTip;
    }

    public final void setMarkupDifference(Double markupDifference) {
        this.markupDifference = markupDifference;
    }

    public final void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    public final void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public final void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public final void setMeetDriverFeeEdit(Double meetDriverFeeEdit) {
        this.meetDriverFeeEdit = meetDriverFeeEdit;
    }

    public final void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    /**
     * The int overload writes isMinimum, while a double argument selects setMinimum(double) and
     * writes minimum. Passing 1 instead of 1.0 therefore changes which field is set.
     */
    public final void setMinimum(int isMinimum) {
        this.isMinimum = isMinimum;
    }

    public final void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public final void setOtherFeeDetail(String otherFeeDetail) {
        this.otherFeeDetail = otherFeeDetail;
    }

    public final void setOtherFeeDriverCanInput(double otherFeeDriverCanInput) {
        this.otherFeeDriverCanInput = otherFeeDriverCanInput;
    }

    public final void setOtherFeeLimitDriverInputActive(boolean otherFeeLimitDriverInputActive) {
        this.otherFeeLimitDriverInputActive = otherFeeLimitDriverInputActive;
    }

    public final void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }

    public final void setOtherFeesDetails(String otherFeesDetails) {
        this.otherFeesDetails = otherFeesDetails;
    }

    public final void setOtherFeesEdit(Double otherFeesEdit) {
        this.otherFeesEdit = otherFeesEdit;
    }

    public final void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public final void setPassengerAvatar(String passengerAvatar) {
        this.passengerAvatar = passengerAvatar;
    }

    public final void setPaxWalletBalance(Double paxWalletBalance) {
        this.paxWalletBalance = paxWalletBalance;
    }

    public final void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public final void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public final void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    public final void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public final void setPickupAddressDetails(Address.AddressDetails pickupAddressDetails) {
        this.pickupAddressDetails = pickupAddressDetails;
    }

    public final void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public final void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public final void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    public final void setPromoAmountEdit(Double promoAmountEdit) {
        this.promoAmountEdit = promoAmountEdit;
    }

    public final void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public final void setPromoCustomerType(String promoCustomerType) {
        this.promoCustomerType = promoCustomerType;
    }

    public final void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    public final void setQrImage(String qrImage) {
        this.qrImage = qrImage;
    }

    public final void setQrName(String qrName) {
        this.qrName = qrName;
    }

    public final void setRating(boolean rating) {
        this.rating = rating;
    }

    public final void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public final void setReceivedAmount(double receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public final void setRemainingAmount(double remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public final void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public final void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public final void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public final void setRushHourFeeEdit(Double rushHourFeeEdit) {
        this.rushHourFeeEdit = rushHourFeeEdit;
    }

    public final void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public final void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public final void setServiceFeeEdit(Double serviceFeeEdit) {
        this.serviceFeeEdit = serviceFeeEdit;
    }

    public final void setShortTripChanged(boolean shortTripChanged) {
        this.shortTripChanged = shortTripChanged;
    }

    /**
     * Overwritten again by the next getSubTotalValue call.
     */
    public final void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public final void setSurchargeFee(double surchargeFee) {
        this.surchargeFee = surchargeFee;
    }

    public final void setSurchargeParameter(double surchargeParameter) {
        this.surchargeParameter = surchargeParameter;
    }

    public final void setSurchargeType(String surchargeType) {
        this.surchargeType = surchargeType;
    }

    public final void setTax(double tax) {
        this.tax = tax;
    }

    public final void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    /**
     * Boxed overload, the one Java picks for a Double or a null argument. It sets taxEdit, which
     * also turns isEditTaxEnable false.
     */
    public final void setTaxEdit(Double taxEdit) {
        this.taxEdit = taxEdit;
    }

    /**
     * Java picks this overload for a primitive double. It sets localEditTax, which outranks
     * taxEdit in getTaxValueBaseOnSubTotal, and there is no way to clear it through this method.
     */
    public final void setTaxEdit(double localEditTax) {
        this.localEditTax = Double.valueOf(localEditTax);
    }

    public final void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public final void setTaxValue(double taxValue) {
        this.taxValue = taxValue;
    }

    public final void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public final void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public final void setTechFeeEdit(Double techFeeEdit) {
        this.techFeeEdit = techFeeEdit;
    }

    public final void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }

    public final void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }

    public final void setTip(double tip) {
        this.tip = tip;
    }

    public final void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    /**
     * Boxed overload, chosen for a Double or null. It sets tipEdit, which also turns
     * isEditTipEnable false.
     */
    public final void setTipEdit(Double tipEdit) {
        this.tipEdit = tipEdit;
    }

    /**
     * Java picks this overload for a primitive double. It sets localEditTip, which outranks
     * tipEdit in getTipValue.
     */
    public final void setTipEdit(double localEditTip) {
        this.localEditTip = Double.valueOf(localEditTip);
    }

    public final void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public final void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public final void setTollFeeDriverCanInput(double tollFeeDriverCanInput) {
        this.tollFeeDriverCanInput = tollFeeDriverCanInput;
    }

    public final void setTollFeeEdit(Double tollFeeEdit) {
        this.tollFeeEdit = tollFeeEdit;
    }

    public final void setTollFeeLimitDriverInputActive(boolean tollFeeLimitDriverInputActive) {
        this.tollFeeLimitDriverInputActive = tollFeeLimitDriverInputActive;
    }

    public final void setTotal(double total) {
        this.total = total;
    }

    public final void setTotalCharged(double totalCharged) {
        this.totalCharged = totalCharged;
    }

    public final void setTotalOrder(double totalOrder) {
        this.totalOrder = totalOrder;
    }

    public final void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public final void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public final void setTransferredAmount(double transferredAmount) {
        this.transferredAmount = transferredAmount;
    }

    public final void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public final void setTypeBooking(String typeBooking) {
        this.typeBooking = typeBooking;
    }

    public final void setVehicleImageRequest(String vehicleImageRequest) {
        this.vehicleImageRequest = vehicleImageRequest;
    }

    public final void setVipPassenger(boolean isVipPassenger) {
        this.isVipPassenger = isVipPassenger;
    }

    /** Computes the total including fees and credit transaction fee; also updates creditTransactionFee. */
    public final double getTotal(CurrencySettings.RoundingOptions roundingOptions) {
        // A null markup counts as zero.
        Double markup = this.markupDifference;
        double markupValue = markup == null ? 0.0d : markup.doubleValue();
        // The fleet service fee counts only while getFleetServiceActive holds.
        double fleetFee = getFleetServiceActive() ? this.fleetServiceFee : 0.0d;

        // Starts from the cached subTotal rather than calling getSubTotalValue, so
        // getSubTotalValue must run first for recent edits to show. The promo is the only part
        // subtracted. Example: subTotal 100 plus tax 7 and tip 5, with nothing else, gives 112.
        double amount = this.subTotal + getAirportSurchargeValue() + getMeetDriverFeeValue() + getTollFeeValue() + getTaxValueBaseOnSubTotal() + getTipValue() + getGetTechFeeValue() + getGetCommissionValue() + markupValue + fleetFee - getPromoValueBaseOnSubTotal();

        // Percent part plus fixed part. A percent of 3 and a fixed 0.5 on an amount of 100 give
        // 3.5.
        this.creditTransactionFee = this.creditTransactionFeePercent * amount * 0.01 + this.creditTransactionFeeAmount;
        // Null options fall back to 2 decimal places, and the mode is then passed to roundWithMode
        // as null.
        int digits = roundingOptions == null ? 2 : roundingOptions.getDigits();
        // A negative amount returns 0; creditTransactionFee keeps the value computed above in
        // either case. Otherwise the amount plus the fee is rounded, giving 103.5 in the example.
        return amount >= 0.0d ? CurrencyFormatter.INSTANCE.roundWithMode(amount + this.creditTransactionFee, digits, roundingOptions != null ? roundingOptions.getMode() : null) : 0.0d;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Delegates to the no-argument constructor; the static Companion field creates its
         * instance through this one, passing null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** Maps a payment method (and, for canceled bookings, the canceller) to a display string resource. */
        public final int getPaidByTextRes(String paidBy, String canceller) {
            // Lower-casing with Locale.US makes the match ignore case the same way on every device
            // locale.
            String method = paidBy == null ? null : paidBy.toLowerCase(Locale.US);
            if (method == null) {
                // A null method shows the generic complete label, the same as an unrecognised one.
                return R.string.complete;
            }
            switch (method) {
                case CREDIT:
                    return R.string.personal_card;
                // Three different wallet keys share one label.
                case VIPPS:
                case PAX_WALLET:
                case EXTERNAL_WALLET:
                    return R.string.wallet;
                case NO_SHOW:
                    return R.string.noshow;
                case QR_CODE:
                    return R.string.qr_code;
                case TNG_WALLET:
                    return R.string.tng_ewallet;
                case CASH_BY_SENDER:
                    return R.string.cash_by_sender;
                case PREPAID:
                    return R.string.corporate_prepaid;
                case CANCELED: {
                    // The canceller is lower-cased the same way. Null, unknown values and
                    // "passenger" all end in the passenger label.
                    String cancelledBy = canceller == null ? null : canceller.toLowerCase(Locale.US);
                    if (cancelledBy == null) {
                        return R.string.canceled_by_passenger;
                    }
                    switch (cancelledBy) {
                        case CANCELED_BY_CORPORATE_ADMIN:
                            return R.string.corp_cancel;
                        case CANCELED_BY_DRIVER:
                            return R.string.canceled_by_driver;
                        case CANCELED_TIMEOUT:
                            return R.string.canceled_by_timeout;
                        case CANCELED_BY_PARTNER:
                            return R.string.canceled_by_partner;
                        case CANCELED_BY_WB:
                            return R.string.canceled_by_wb;
                        case CANCELED_BY_MERCHANT:
                            return R.string.canceled_by_merchant;
                        case CANCELED_BY_CC:
                            return R.string.canceled_by_cc;
                        case CANCELED_BY_API:
                            return R.string.canceled_by_api;
                        case CANCELED_BY_DMC:
                            return R.string.canceled_by_dmc;
                        case CANCELED_BY_DISPATCH:
                            return R.string.cancel_by_dispatch;
                        case CANCELED_BY_MDISPATCHER:
                            return R.string.cancel_by_mdispatch;
                        default:
                            return R.string.canceled_by_passenger;
                    }
                }
                case CASH:
                    return R.string.cash;
                case MDISPATCHER_CARD:
                    return R.string.partner_card;
                case INCIDENT:
                    return R.string.incident;
                case CORPORATE_CARD:
                    return R.string.corporate_card;
                case CASH_BY_RECIPIENT:
                    return R.string.cash_by_recipient;
                case APPLE_PAY:
                    return R.string.pay_with_apple_pay;
                case DIRECT_INVOICING:
                    return R.string.direct_billing;
                case PAY_DMC_CARD:
                    return R.string.credit_external;
                case FLEET_CARD:
                    return R.string.fleet_card;
                // Any other method, the integer codes written as text included, gets the generic
                // complete label.
                default:
                    return R.string.complete;
            }
        }
    }
}
