package unnamed

import java.io.Serializable

/** An extra destination on a receipt: the address text as the receipt prints it. */
class Destination : Serializable {
    var address: String? = null
}
