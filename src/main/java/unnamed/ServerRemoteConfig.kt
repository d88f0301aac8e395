/*
 * Holds optional string settings, a reset flag that defaults to false, and a nested config of the
 * same type.
 */
package unnamed

import java.io.Serializable

/**
 * Every parameter has a default, so ServerRemoteConfig() builds an instance with every field null
 * and reset set to false.
 */
data class ServerRemoteConfig(
    val domain: ServerRemoteConfig? = null,
    val dispatchv2: String? = null,
    val dispatch: String? = null,
    val map: String? = null,
    val report: String? = null,
    val driver_signup: String? = null,
    val serverMenu: String? = null,
    val providerSignUp : String? = null,
    val providerComplete : String? = null,
    val reset : Boolean = false
) : Serializable
