package unnamed

import java.io.Serializable

/** The base of the server's answer models. */
open class BaseResponse : Serializable
