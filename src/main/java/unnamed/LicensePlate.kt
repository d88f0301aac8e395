package unnamed

/**
 * One vehicle of the "getCars" reply list.
 * No caller reads a field of it yet, so it declares none.
 */
class LicensePlate
