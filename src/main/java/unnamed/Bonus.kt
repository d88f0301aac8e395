package unnamed

/** The fleet's bonus on a top-up (check_bonus_top_up's response): the extra credit, its text and banner. */
class Bonus {
    var bonus: Double = 0.0
    var description: String = ""
    var banner: String = ""
}
