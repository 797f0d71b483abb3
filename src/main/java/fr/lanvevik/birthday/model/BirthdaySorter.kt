/*
 * Builds a contact comparator anchored on a reference date: birthdays on the reference day come
 * first, then those still ahead in the year, then those already passed.
 */
package fr.lanvevik.birthday.model

import fr.lanvevik.birthday.util.toBirthday
import org.threeten.bp.LocalDate

fun nextBirthdaySorter(reference: LocalDate = LocalDate.now()): (Contact, Contact) -> Int {
    val referenceBirthday = reference.toBirthday()
    return { c1, c2 ->
        val b1 = c1.birthday
        val b2 = c2.birthday

        val r1 = referenceBirthday.compareMonthDay(b1)
        val r2 = referenceBirthday.compareMonthDay(b2)

        // Each r is 1 for a birthday already passed and -1 for one still ahead, so r1=-1 and r2=1
        // gives -2 and c1 first; equal signs fall back to month-day then name.
        when {
            r1 == r2 -> c1.compareByBirthdayThenName(c2)
            r1 == 0  -> -1  // Today first
            r2 == 0  ->  1  // Today first
            else     -> r1 - r2
        }
    }
}
