/*
 * Builds the data layer by hand: a SqlBrite instance that logs through TimberLogger, then a
 * ContactBirthdayRepository given the context, that SqlBrite and the debug flag.
 */
package fr.lanvevik.birthday.db

import android.content.Context
import com.squareup.sqlbrite.SqlBrite
import fr.lanvevik.birthdays.contacts.BirthdayRepository
import fr.lanvevik.birthdays.contacts.ContactBirthdayRepository

class DataModule(private val debug: Boolean = false) {
    fun createSqlBrite(): SqlBrite = SqlBrite.create(TimberLogger)

    fun createDatabase(context: Context, sqlBrite: SqlBrite): BirthdayRepository {
        return ContactBirthdayRepository(context, sqlBrite, debug)
    }
}
