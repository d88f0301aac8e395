package unnamed

/** Posted on the bus when a money screen is done: [from] tells which job ("topup", a transfer type, ...). */
class ProgressEvent @JvmOverloads constructor(val success: Boolean, val from: String? = null, val pending: Boolean = false)
