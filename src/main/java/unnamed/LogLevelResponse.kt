package unnamed

/** The answer of /api/log_level: the log level the server sets for the app; null when it names none. */
class LogLevelResponse {
    var level: Int? = null
}
