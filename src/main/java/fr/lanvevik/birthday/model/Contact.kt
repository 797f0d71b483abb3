/*
 * Holds one contact's ids, display name, birthday and avatar URIs. Natural order is birthday
 * month-day then display name, and ageOn derives an age from the birth year.
 */
package fr.lanvevik.birthday.model

import android.net.Uri
import fr.lanvevik.birthday.util.toBirthday
import org.threeten.bp.LocalDate

class Contact(
        val contactId: Long,
        val lookupKey: String,
        val displayName: String,
        val birthday: Birthday,
        val avatarThumbnail: Uri?,
        val avatarFull: Uri?)
    : Comparable<Contact> {

    override fun compareTo(other: Contact): Int = compareByBirthdayThenName(other)

    val hasBirthYear get() = (birthday.year != null)

    /**
     * Null without a birth year; otherwise the year difference, minus one if the reference is
     * before the birthday's month-day: born in 1990 on 10/3, a reference of 1/3 in 2024 gives 33,
     * and 10/3 in 2024 gives 34.
     */
    fun ageOn(reference: LocalDate): Int? {
        return if (birthday.year == null) null else {
            val referenceBirthday = reference.toBirthday()
            val birthdayInYear = birthday.withYear(referenceBirthday.year!!)
            val yearDiff = referenceBirthday.year!! - birthday.year
            when {
                referenceBirthday.compareMonthDay(birthdayInYear) >= 0 -> yearDiff
                else -> yearDiff - 1
            }
        }
    }

    /**
     * A month-day tie falls back to a case-sensitive String comparison of display names; the year
     * plays no part.
     */
    fun compareByBirthdayThenName(other: Contact): Int =
            birthday.compareTo(other.birthday)
                    .let { if (it == 0) displayName.compareTo(other.displayName) else it}

    override fun toString(): String {
        return "Contact(" +
                "id=$contactId, " +
                "birthday=$birthday, " +
                "displayName='$displayName', " +
                "avatarFull=$avatarFull, " +
                "avatarThumbnail=$avatarThumbnail)"
    }

}
