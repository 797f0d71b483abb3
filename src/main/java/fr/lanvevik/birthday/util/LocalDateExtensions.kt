/*
 * Turns a LocalDate into a Birthday that always has a year, and reads today from the system clock.
 */
package fr.lanvevik.birthday.util

import fr.lanvevik.birthday.model.Birthday
import org.threeten.bp.LocalDate

fun LocalDate.toBirthday(): Birthday = Birthday(year, monthValue, dayOfMonth)

fun today(): LocalDate = LocalDate.now()
