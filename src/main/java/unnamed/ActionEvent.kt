package unnamed

/** Posted so that the screen up does [action]; [reload] when it is to load its data again. */
class ActionEvent(val reload: Boolean, val action: String)
