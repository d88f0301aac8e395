package unnamed

/** Posted on the bus when the driver picks another report currency. */
class CurrencyChangedEvent
