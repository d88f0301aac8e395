package unnamed

/**
 * An item of the list that ItemModelListTypeToken reads with Gson. No line reads its fields yet,
 * so it declares none; Gson leaves out what it is not told about.
 */
class ItemModel
