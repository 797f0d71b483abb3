/*
 * Tests the birthday model alone: parsing contact event text, finding next-birthday dates from a
 * reference day, computing age, and the two orders contacts sort by.
 */
package fr.lanvevik.birthday.model

import fr.lanvevik.birthdays.contacts.parse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.threeten.bp.LocalDate

class ModelTest {
    /**
     * Only the name and birthday vary. The id, key and both avatars are fixed.
     */
    private fun contact(name: String, birthday: Birthday) = Contact(1, "key", name, birthday, null, null)

    @Test
    fun parsesBirthdayText() {
        assertEquals(Birthday(1990, 4, 7), parse("1990-04-07"))
        assertEquals(Birthday(null, 4, 7), parse("--04-07"))
        // Unknown formats and impossible months give null rather than throwing.
        assertNull(parse("7 April"))
        assertNull(parse("1990-13-07"))
    }

    @Test
    fun findsNextBirthday() {
        val reference = LocalDate.of(2023, 3, 10)
        assertEquals(0, Birthday(null, 3, 10).daysUntilNextBirthday(reference))
        // A birthday one day before the reference has already passed, so it moves to the next
        // year.
        assertEquals(LocalDate.of(2024, 3, 9), Birthday(1990, 3, 9).nextBirthday(reference))
        // A 29 February birthday falls on 28 February in 2023, which has no 29th, and on the 29th
        // in 2024.
        assertEquals(LocalDate.of(2023, 2, 28), Birthday(2000, 2, 29).nextBirthday(LocalDate.of(2023, 1, 1)))
        assertEquals(LocalDate.of(2024, 2, 29), Birthday(2000, 2, 29).nextBirthday(reference))
        // A birthday with no year has no full date, so the conversion throws.
        assertThrows(UnsupportedOperationException::class.java) { Birthday(null, 3, 10).toLocalDate() }
        assertThrows(IllegalArgumentException::class.java) { Birthday(null, 3, 32) }
        assertThrows(IllegalArgumentException::class.java) { Birthday(null, 0, 1) }
    }

    @Test
    fun computesAgeAndOrder() {
        val bob = contact("Bob", Birthday(1990, 6, 15))
        // The age goes up on the birthday itself: 29 the day before, 30 on 15 June.
        assertEquals(29, bob.ageOn(LocalDate.of(2020, 6, 14)))
        assertEquals(30, bob.ageOn(LocalDate.of(2020, 6, 15)))
        assertNull(contact("Al", Birthday(null, 6, 15)).ageOn(LocalDate.of(2020, 6, 15)))
        val names = listOf(bob, contact("Al", Birthday(2001, 6, 15)), contact("Cy", Birthday(1950, 1, 2)))
                .sortedWith(Contact::compareByBirthdayThenName).map { it.displayName }
        // The order is by month and day, then by name, not by year. Cy (2 January) comes first,
        // then Al before Bob, although Bob was born earlier.
        assertEquals(listOf("Cy", "Al", "Bob"), names)
    }

    @Test
    fun sortsByNextBirthday() {
        val contacts = listOf(contact("Past", Birthday(null, 1, 5)), contact("Soon", Birthday(1980, 7, 1)),
                contact("Today B", Birthday(1990, 6, 15)), contact("Today A", Birthday(null, 6, 15)))
        val names = contacts.sortedWith(nextBirthdaySorter(LocalDate.of(2020, 6, 15))).map { it.displayName }
        // From 15 June 2020, both Today contacts are 0 days away, Soon (1 July) is 16 days away
        // and Past (5 January) falls in the next year.
        assertEquals(listOf("Today A", "Today B", "Soon", "Past"), names)
    }
}
