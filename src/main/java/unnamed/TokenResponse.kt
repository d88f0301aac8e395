package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The OAuth token answer of /oauth/app/token. RemoteDataSource.refreshToken stores it as JSON
 * (saveAdditionalInfo), from which the store reads the access token and its lifetime, and keeps the
 * terms it carries.
 */
class TokenResponse {
    @SerializedName("access_token")
    var accessToken: String? = null

    /** Lifetime of the access token in seconds. */
    @SerializedName("expires_in")
    var expiresIn: Long? = null

    /** The fleet's terms, which its drivers accept (kept as the terms text the terms screen shows); null for none. */
    var termModel: String? = null
}
