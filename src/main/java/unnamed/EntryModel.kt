package unnamed

/**
 * An entry of the list that EntryModelListTypeToken reads with Gson. No line reads its fields yet,
 * so it declares none; Gson leaves out what it is not told about.
 */
class EntryModel
