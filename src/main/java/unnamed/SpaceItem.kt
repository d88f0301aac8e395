package unnamed

/** One item of the bottom bar ([SpaceNavigationView]): its name and icon. */
class SpaceItem(val itemName: String, val itemIcon: Int)
