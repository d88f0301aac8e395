package unnamed

/** Reply of POST {driver}/item/get_items_output_data: the selected items as the order shows them. */
class MenuDetailResponse {
    var data: ArrayList<MenuItem>? = null
}
