package unnamed

/** Whether the driver may change the booking's destination now (the in-trip page's edit mark). */
class DestinationState(val isEditDestination: Boolean)
