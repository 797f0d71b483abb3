/*
 * Sends every SqlBrite log message to Timber at debug level under the tag SQB.
 */
package fr.lanvevik.birthday.db

import com.squareup.sqlbrite.SqlBrite
import timber.log.Timber

object TimberLogger : SqlBrite.Logger {
    override fun log(message: String) {
        Timber.tag("SQB").d(message)
    }
}
