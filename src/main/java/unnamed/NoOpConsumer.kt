package unnamed

/**
 * A shared callback that accepts any value and does nothing.
 */
internal val NoOpConsumer: (Any) -> Unit = { }
