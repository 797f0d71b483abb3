/*
 * Runs the whole app on four contacts dated around today, and checks the list's order and line
 * format when access is granted and the toast when it is refused.
 */
package fr.lanvevik.birthday

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import stubs.showApp

@RunWith(RobolectricTestRunner::class)
class BirthdaysActivityTest {
    private val today = LocalDate.now()
    /**
     * The dates come from today's month and day: yesterday with a year, unparseable text, today,
     * and tomorrow in the yearless --MM-DD form.
     */
    private val contacts = listOf(
            "1;k1;Past;1990-${today.minusDays(1).toString().substring(5)};",
            "2;k2;Broken;someday;",
            "3;k3;Today;1990-${today.toString().substring(5)};",
            "4;k4;Soon;--${today.plusDays(1).toString().substring(5)};")

    @Test
    fun showsTheBirthdaysNextFirst() {
        val lines = showApp(contacts, granted = true).lines()
        // Broken is absent because its text does not parse, and Past comes last because its next
        // birthday is almost a year away.
        assertEquals(listOf("Today", "Soon", "Past"), lines.map { it.substringBefore(" ") })
        assertEquals("Today ${today.dayOfMonth}/${today.monthValue}/1990 0", lines[0])
        assertEquals("Soon ${today.plusDays(1).dayOfMonth}/${today.plusDays(1).monthValue}/? 1", lines[1])
    }

    @Test
    fun toastsWhenContactsAreRefused() {
        val denied = RuntimeEnvironment.getApplication().getString(R.string.contacts_denied)
        assertEquals(denied, showApp(contacts, granted = false))
    }
}
