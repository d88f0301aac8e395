package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The fleet's configuration as the server sends it; ConfigDao keeps it in the single-row FleetInfo
 * table, one column per field (JSON for the nested objects).
 */
class Config : Serializable {
    var fleetId: String? = null
    var name: String? = null
    var phone: String? = null
    var website: String? = null
    var unitDistance: String? = null
    var format24Hour: Boolean? = null
    var accept: Boolean? = null
    var staticKey: String? = null
    var staticKeyQUp: String? = null
    var googleKey: String? = null
    var showFare: Boolean? = null
    var drvRating: Boolean? = null
    var switchMap: Boolean? = null
    var googleAddress: Boolean? = null
    var multipleOptions: Boolean? = null
    var maxDispatchDistance: Double? = null
    var additionalFees: Int? = null
    var paymentLimit: Boolean? = null
    var intercityActive: Boolean? = null
    var transportActive: Boolean? = null
    @SerializedName("delivery_fleet")
    var deliveryFleet: Boolean? = null
    @SerializedName("food_fleet")
    var foodFleet: Boolean? = null
    @SerializedName("mart_fleet")
    var martFleet: Boolean? = null
    @SerializedName("marketplace_fleet")
    var marketplaceFleet: Boolean? = null
    @SerializedName("translation_setting")
    var translationSetting: String? = null
    var rounding: RoundingOptions? = null
    var aboutSetting: CompanyInfo? = null
    var appShortcuts: Features? = null
    var limitDistanceArrived: DistanceRule? = null
    /** The founder fund's page (UrlFounderFund); the trip screen opens the founder link only when the fleet has one. */
    @SerializedName("UrlFounderFund")
    var urlFounderFund: String? = null
    var faceMaskAuth: FaceMaskAuth? = null
    var cancelWOD: List<ConfigItem>? = null
    var documentMenu: List<ConfigItem>? = null
    var localNotify: List<String>? = null
    var generalSetting: AppSettings? = null
    /** Kept in the Currencies table. */
    var currencies: List<Currency>? = null
    /** The fleet's own currency, kept in the CurrenciesFleet table. */
    var currency: Currency? = null
    /** The referral programme, its link address, its switch and the fleet's subscription to it. */
    var referralModel: RoutePlan? = null
    var referralDomain: String? = null
    var referralEnable: Boolean? = null
    var subscription: Subscription? = null
    @SerializedName("banking_setting")
    var bankingSetting: BankingConfig? = null
    @SerializedName("cash_wallet_setting")
    var cashWalletSetting: BankInfo? = null
    var eventSetting: PricingRules.QuestsConfig? = null
    /** The fleet settles its drivers' earnings (the Reports page's settlement entry). */
    var driverSettlement: Boolean? = null
    /** The fleet's vehicle types with their switches, kept in the Vehicle table. */
    var vehicleTypes: List<VehicleType>? = null

    /** Tip options for one currency. */
    class TipSettings : Serializable

    /**
     * Face-mask (selfie) verification: whether it is on, how many minutes a verification stays
     * valid, and which actions need one.
     */
    class FaceMaskAuth : Serializable {
        var isTurnOnVerify: Boolean = false
        var timeRangeToVerify: Int = 0
        /** The driver may not go on without passing the check. */
        var isForce: Boolean = false
        var needToVerify: NeedToVerify? = null
    }

    class NeedToVerify : Serializable {
        var openApp: Boolean = false
        var startReservation: Boolean = false
    }

    class CompanyInfo : Serializable {
        var showCompanyInfo: Boolean? = null
        var enabled: Boolean? = null
        var verified: Boolean? = null
        var access: Boolean? = null
    }

    /** Feature switches of the driver app. */
    class Features : Serializable {
        var enabled: Boolean? = null
    }

    class TripStatusInfo : Serializable {
        var status: Int? = null
        var text: String? = null
    }

    class RoundingOptions : Serializable

    class BannerSetting : Serializable {
        var isActive: Boolean = false
        var stopDisplayBannerAfter: Int = 0
        var displayBannerAgainAfter: Int = 0
        /** "min" for minutes; any other value means seconds. */
        var displayBannerAgainAfterType: String? = null
    }

    class RangeInfo : Serializable {
        var range: Int = 0
        var limit: Int = 0
    }

    /** limitDistanceArrived: when [enable], arriving needs the driver within [value] metres of the pick-up. */
    class DistanceRule : Serializable {
        var enable: Boolean = false
        var value: Double = 0.0
    }

    /**
     * The fleet's general settings (the generalSetting object): switches and lists that have no
     * column of their own in FleetInfo.
     */
    class AppSettings : Serializable {
        var cityId: Int? = null
        var tipSettings: HashMap<String, TipSettings>? = null
        var tripStatusInfo: TripStatusInfo? = null
        var fareItems: ArrayList<FareItem>? = null
        var reportItems: List<ConfigItem>? = null
        var promotions: ArrayList<Promotion>? = null
        var routeSetting: RouteSetting? = null
        var tripSetting: TripSetting? = null
        var serviceSetting: ServiceSetting? = null
        var surcharge: Double? = null
        var fareRate: Double? = null
        var fareText: String? = null
        var fareTextRounded: String? = null
        var autoAccept: Boolean? = null
        var tipEnabled: Boolean? = null
        var allowChat: Boolean? = null
        var allowCancel: Boolean? = null
        var timeout: Int? = null
        var radius: Int? = null
        var driverDisplay: Boolean? = null
        var paymentAlert: Boolean? = null
        var tripReady: Boolean? = null
        var tripNotified: Boolean? = null
        var tripOpen: Boolean? = null
        var tripFinished: Boolean? = null
        var tripCompleted: Boolean? = null
        var tripRemoved: Boolean? = null
        var remindOnce: Boolean? = null
        var remindLater: Boolean? = null
        var remindVisible: Boolean? = null
        var remindAllowed: Boolean? = null
        var syncNeeded: Boolean? = null
        var notifyVerified: Boolean? = null
        var permissionGranted: Boolean? = null
        var availableAccount: Boolean? = null
        var rvsAvailable: Boolean? = null
        var rvsEnabled: Boolean? = null
        var rvsRequired: Boolean? = null
        var locationFlag: Boolean? = null
        var locationString: String? = null
        var lastStatusCode: Int? = null
        var lastTripId: Int? = null
        var lastTripInfo: String? = null
        var verifyTime: String? = null
        var lastVerifiedTime: Long? = null
        /** How often the home banners show again and when they stop (MainViewModel.canShowBanner). */
        var bannerSetting: BannerSetting? = null
        /** The queue's range step and how many steps away the driver is told of the move (queue position). */
        var queueRange: RangeInfo? = null
        /** The driver may enter and change their own bank details. */
        var allowDrvUpdateBanking: Boolean = false
        /** Top-ups for customers: the credit the driver must keep and the most a day, per currency. */
        var walletBalances: List<BonusValue>? = null
        var walletLimitPerDays: List<BonusValue>? = null
        /** The credit a driver may give beyond their own balance when topping up a passenger, per currency. */
        var driverCredits: List<BonusValue>? = null
        /** Seconds the driver waits for the passenger to change a refused payment method (60 when not sent). */
        var changePaymentCountdown: Long? = null
        // The in-trip page's switches (BookDetailFragment, read through BooksViewModel); each is off
        // (or empty) when the server does not send it.
        /** The driver may edit a booking's flight details. */
        var editFlightInfo: Boolean = false
        /** Drivers may phone passengers and the command centre from the page (on unless the fleet turns it off). */
        var driverCall: Boolean = true
        /** The fleet's drivers may call passengers over VoIP. */
        var voip: Boolean = false
        /** Drivers may call the passenger once a reservation is confirmed, whatever its VoIP. */
        var drvCallPaxBookConfirmReservation: Boolean = false
        /** Phone numbers are masked: calls go over VoIP only, no regular call is offered. */
        var maskedPhoneNumber: Boolean = false
        /** The command centre's VoIP (SIP) account; drivers call it over VoIP when set. */
        var commandCenterVoip: String? = null
        /** Vehicle types whose drivers collect the passenger's unpaid balance in cash. */
        var cashVehicleTypes: List<String>? = null
        /** Vehicle types shown with the new booking card, for bookings now and for reservations. */
        var newDesignBookNow: List<String>? = null
        var newDesignReservation: List<String>? = null
        /** The page shows the tariff of the trip, the Myce (event) page and the Sora details. */
        var showTariffTrip: Boolean = false
        var myce: Boolean = false
        var sora: Boolean = false
        /** Arriving is a plain button rather than the slider. */
        var arrivedButton: Boolean = false
        /** Pick-up and drop-off are reported at once, with no confirmation dialog. */
        var skipConfirm: Boolean = false
        /** The delivery's pick-up, merchant and recipient rows let the driver pick the one served next. */
        var deliverySelectMode: Boolean = false
        /** The no-show countdown (see NoShowSetting). */
        var noShow: NoShowSetting? = null
        /** The fleet's share switch: the Reports page then leaves out the receipts and the booking detail. */
        var shareEnabled: Boolean = false
        /** A wallet transaction's booking id may be copied (on unless the fleet turns it off). */
        var copyEnabled: Boolean = true
    }

    /**
     * The no-show countdown: when [isActive], the driver may report a no-show once the countdown of
     * [countdownDuration] minutes after arriving has run out ([applyCountDown]) or at once (not applied).
     */
    class NoShowSetting : Serializable {
        var isActive: Boolean = false
        var applyCountDown: Boolean = false
        var countdownDuration: Long? = null
    }
}
