package unnamed

/** Hands the location status to the notifier: 1 (a fix came) cancels the location advice, 0 shows it. */
object LocationStatusUpdater {

    @JvmStatic
    fun update(status: Int, notifier: BookNotifier) {
        notifier.notifyLocationAdvice(status)
    }
}
