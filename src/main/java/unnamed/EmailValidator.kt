package unnamed

import java.util.regex.Pattern

/** Checks an email address as the mail dialogs take it: name@domain.tld, with no spaces. */
object EmailValidator {
    private val pattern = Pattern.compile("[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+")

    fun isValid(email: String?): Boolean = email != null && pattern.matcher(email).matches()
}
