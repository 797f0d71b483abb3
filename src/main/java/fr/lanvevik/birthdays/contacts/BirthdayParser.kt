/*
 * Turns a contact date string shaped like yyyy-MM-dd or --MM-dd into a Birthday, returning null
 * with a log entry on mismatch or when conversion throws.
 */
package fr.lanvevik.birthdays.contacts

import fr.lanvevik.birthday.model.Birthday
import timber.log.Timber

private val PATTERN = "(\\d{4}|-)-(\\d{2})-(\\d{2})".toRegex(RegexOption.COMMENTS)

fun parse(s: String): Birthday? {
    return parseBirthday(s)
}

private fun parseBirthday(s: String): Birthday? {
    val result = PATTERN.matchEntire(s)
    if (result == null) {
        Timber.w("Unable to convert %s to a birthday", s)
        return null
    }

    return try {
        val (rawYear, month, day) = result.destructured
        // A dash in place of the year gives a null year, so "--05-17" has no year while
        // "1990-05-17" gives 1990.
        val year = when (rawYear) {
            "-" -> null
            else -> rawYear.toInt()
        }
        Birthday(year, month.toInt(), day.toInt())

    } catch (e: Exception) {
        Timber.e(e, "Unable to convert %s to a birthday", s)
        null
    }
}
