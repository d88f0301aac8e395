package unnamed

/** The quality of the last location fix and the providers it can come from, as the service last saw them. */
object LocationStatus {

    enum class AccuracyLevel { NO, POOR, WEAK, STRONG }

    enum class ProviderType { NO, GPS_ONLY, NETWORK_ONLY, GPS_NETWORK }

    @Volatile
    var currentAccuracy = AccuracyLevel.NO
        private set

    @Volatile
    var currentProvider = ProviderType.NO
        private set

    @JvmStatic
    fun setAccuracy(level: AccuracyLevel) {
        currentAccuracy = level
    }

    @JvmStatic
    fun setProvider(type: ProviderType) {
        currentProvider = type
    }
}
