/*
 * Serializable holder pairing an integer value with a limited flag.
 */
package unnamed

import java.io.Serializable

data class Arrive(var value: Int = 0, var isLimited: Boolean = false) : Serializable
