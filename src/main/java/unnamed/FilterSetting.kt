package unnamed

/** The driver's marketplace filter: the zones and services the booking list is narrowed to. */
class FilterSetting {
    var zones: ArrayList<String> = ArrayList()
    var services: ArrayList<String> = ArrayList()
}
