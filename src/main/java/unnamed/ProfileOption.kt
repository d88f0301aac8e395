package unnamed

import java.io.Serializable

/** A profile choice; gender uses the User table's codes. */
class ProfileOption(var gender: Int? = null) : Serializable
