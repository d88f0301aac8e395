package unnamed

import java.io.Serializable

/** One of a wallet gateway's own payment methods, in the gateway's order ([index]). */
class SupportedMethod(var name: String? = null, var index: Int = 0, var logo: String? = null) : Serializable
