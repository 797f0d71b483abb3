/*
 * Models a birthday as a validated day and month with an optional year. Ordering and
 * compareMonthDay ignore the year, while equals and hashCode include it, so two birthdays can
 * compare as 0 without being equal. nextBirthday and daysUntilNextBirthday place the month-day in
 * a reference year through withYear and toLocalDate.
 */
package fr.lanvevik.birthday.model

import android.util.LruCache
import org.threeten.bp.LocalDate
import org.threeten.bp.MonthDay
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

class Birthday(val year: Int?, val month: Int, val day: Int) : Comparable<Birthday> {
    private val localDate : LocalDate by lazy {
        // 1904 is a leap year, so February 29th can still be converted
        if (year != null) toLocalDate() else withYear(1904).toLocalDate()
    }

    /**
     * Checks ranges only, so a day that does not exist in its month, such as 30/2, passes here and
     * is rejected later by MonthDay.of in toLocalDate.
     */
    init {
        require(day in 1..31) { "day should be between 1 and 31 ($this)" }
        require(month in 1..12) { "month should be between 1 and 12 ($this)" }
    }

    override fun compareTo(other: Birthday): Int = compareMonthDay(other)

    fun withYear(year: Int): Birthday = if (year == this.year) this else Birthday(year, month, day)

    fun daysUntilNextBirthday(reference: LocalDate): Long {
        val birthday = nextBirthday(reference)
        return ChronoUnit.DAYS.between(reference, birthday)
    }

    /**
     * Returns this year's date unless the reference is already past it, then next year's; a 10/3
     * birthday with a May reference gives 10/3 of the next year, and on 10/3 itself gives that
     * same day, so daysUntilNextBirthday is 0.
     */
    fun nextBirthday(reference: LocalDate): LocalDate {
        // MonthDay.atYear moves 29/2 to 28/2 in a non-leap year, so such a birthday lands on 28/2
        // there.
        var birthday = withYear(reference.year).toLocalDate()
        if (reference.compareTo(birthday) > 0) {
            birthday = withYear(reference.year + 1).toLocalDate()
        }
        return birthday
    }

    fun toLocalDate(): LocalDate {
        if (year == null) {
            throw UnsupportedOperationException("Cannot convert this birthday $this to localDate (no year)")
        }
        return MonthDay
                .of(month, day)
                .atYear(year)
    }

    /**
     * Compares month first, then day; the year never counts, so 5/1/1990 and 5/1/? compare as 0.
     */
    fun compareMonthDay(other: Birthday): Int =
        month.compareTo(other.month)
                .let { if (it == 0) day.compareTo(other.day) else it }

    override fun toString(): String {
        return "$day/$month/${year ?: '?'}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Birthday) return false

        if (year != other.year) return false
        if (month != other.month) return false
        if (day != other.day) return false

        return true
    }

    override fun hashCode(): Int {
        var result = year?.hashCode() ?: 0
        result = 31 * result + month
        result = 31 * result + day
        return result
    }

    companion object {
        private val formatCache = object : LruCache<String, DateTimeFormatter>(5) {
            override fun create(key: String): DateTimeFormatter = DateTimeFormatter.ofPattern(key)
        }
    }
}
