package unnamed

/** Reply of GET {driver}/menu/{menuId}: the menu of a food or mart order. */
class MenuItemsResponse {
    var data: MenuPayload? = null
}

/** A menu: its categories, each with its items; an item's rules say how it is paid. */
class MenuPayload {
    var categories: ArrayList<Category>? = null

    class Category {
        var items: ArrayList<MenuItem2>? = null
    }
}

class MenuItem2 {
    var rules: Rules? = null

    /** fieldKey "cashOnPickup" or "cashOnDelivery" with the hint shown for it. */
    class Rules {
        var fieldKey: String? = null
        var urlHint: String? = null
    }
}
