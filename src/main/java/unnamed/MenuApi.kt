package unnamed

import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The menu service of food and mart orders, on the driver host ({driver} below). It takes the
 * access token itself ("Authorization: Token <access token>") and the app's locale
 * ("Accept-Language"); replies are handed over as parsed JSON.
 */
@JvmSuppressWildcards
interface MenuApi {

    /** GET {driver}/menu/{menuId}?currencyISO=... */
    @GET
    suspend fun getMenuItems(
        @Url url: String,
        @Query("currencyISO") currencyISO: String,
        @Header("Authorization") authorization: String,
        @Header("Accept-Language") locale: String
    ): MenuItemsResponse

    /** POST {driver}/item/get_items_output_data with the selection (currency, items) as body. */
    @POST
    suspend fun getItemsOutputData(
        @Url url: String,
        @Body body: HashMap<String, Any>,
        @Header("Authorization") authorization: String,
        @Header("Accept-Language") locale: String
    ): MenuDetailResponse
}
