package unnamed

import java.io.Serializable

/** The company a driver works for; only its name is kept locally. */
class Company(var name: String? = null) : Serializable
