package unnamed

/** A preset top-up amount, in each currency ([values]). */
class AmountDefine {
    var values: List<BonusValue>? = null
}
