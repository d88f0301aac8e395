package unnamed

import java.io.Serializable

/**
 * The fleet's referral programme (FleetInfo.referralModel): what a passenger who signs up with the
 * driver's code gets (the first package), and when the earnings are next paid out to the driver.
 */
class RoutePlan : Serializable {
    var firstPackage: Package? = null
    var isDistributeIncentiveToDriver: Boolean? = null
    var distributeIncentiveToDriver: Distribution? = null

    class Package : Serializable {
        var passenger: Reward? = null
        var promos: List<String>? = null
    }

    /** The referred passenger's bonus: a promo code worth a percent or an amount per currency. */
    class Reward : Serializable {
        var promoCode: String? = null
        var type: String? = null
        var valueByCurrencies: List<CurrencyValue>? = null
    }

    class CurrencyValue : Serializable {
        var currencyISO: String? = null
        var value: Double = 0.0
    }

    class Distribution : Serializable {
        var endDate: String? = null
    }
}
