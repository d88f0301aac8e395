package unnamed

/** A passenger as get_customer_by_phone finds them. */
data class Customer(val _id: String? = null, val fullName: String? = null, val phone: String? = null)

/** Reply of get_customer_by_phone: the passenger, or another return code when no one has the number. */
data class CustomerResponse(val returnCode: Int = 0, val response: Customer? = null)

/** Reply of driver_topup_pax (return code 0 when the server could not be reached). */
data class TopUpResult(val returnCode: Int = 0)
