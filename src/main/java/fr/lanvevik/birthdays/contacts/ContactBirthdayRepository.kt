/*
 * Reads birthday events from the Android contacts provider through SqlBrite and turns them into
 * sorted lists of Contact objects. getBirthdays starts from a query over every birthday event row
 * and parses each date. It drops rows that the filter rejects, then runs one query per remaining
 * contact for its lookup key, name and photo URIs. When a group id is given, the group's member
 * ids are fetched once and only members are kept. The resolver wrapper is created lazily and runs
 * its queries on the io scheduler.
 */
package fr.lanvevik.birthdays.contacts

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.Contacts.Photo
import android.provider.ContactsContract.Data
import com.squareup.sqlbrite.BriteContentResolver
import com.squareup.sqlbrite.QueryObservable
import com.squareup.sqlbrite.SqlBrite
import fr.lanvevik.birthday.model.Birthday
import fr.lanvevik.birthday.model.Contact
import fr.lanvevik.birthday.util.getLongColumn
import fr.lanvevik.birthday.util.getStringColumn
import fr.lanvevik.birthday.util.toUri
import rx.Observable
import rx.schedulers.Schedulers

class ContactBirthdayRepository(
        private val context: Context,
        private val sqlBrite: SqlBrite,
        loggingEnabled: Boolean
) : BirthdayRepository {

    /**
     * It is built on first use, with the logging flag taken from the constructor.
     */
    private val contentResolver: BriteContentResolver by lazy {
        sqlBrite.wrapContentProvider(context.contentResolver, Schedulers.io()).apply {
            setLoggingEnabled(loggingEnabled)
        }
    }

    override fun getBirthdays(
            groupId: Long?,
            filter: (Birthday) -> Boolean,
            sorter: (Contact, Contact) -> Int
    ): Observable<List<Contact>> {
        // Each emission of the birthday query, including later ones when the provider reports a
        // change, produces a new sorted list.
        return getBirthdayQuery()
                .flatMap { query ->
                    val contactBirthdays =
                            query.asRows { cursor ->
                                val contactId = cursor.getLongColumn(Data.CONTACT_ID)!!
                                // For event rows, DATA1 holds the date string, and a null or
                                // unparsable value becomes a null birthday that the filter below
                                // drops.
                                val birthday = cursor.getStringColumn(Data.DATA1)?.let { parse(it) }
                                ContactBirthday(contactId, birthday)
                            }
                                    .filter { (_, birthday) -> birthday?.let(filter) ?: false }
                                    .flatMap { (contactId, birthday) -> queryContact(contactId, birthday!!) }

                    // toSortedList only emits once its source completes. The per-contact queries
                    // stop after one row and the member id query after one list, so the combined
                    // stream can finish.
                    if (groupId != null) {
                        queryGroupMemberIds(groupId)
                                .flatMap { ids -> contactBirthdays.filter { ids.contains(it.contactId) } }

                    } else {
                        contactBirthdays
                    }
                            .toSortedList(sorter)
                }
    }

    /**
     * A given contactId adds a third placeholder and its value together, which keeps selection and
     * args in step; getBirthdays calls this without one.
     */
    private fun getBirthdayQuery(contactId: Long? = null): QueryObservable {
        var selection = "${Data.MIMETYPE} = ? and " +
                "${Event.TYPE} = ?"

        if (contactId != null) {
            selection += " and ${Data.CONTACT_ID} = ?"
        }

        // Selection arguments are strings, so the integer birthday type constant is formatted as
        // text.
        val args = mutableListOf(Event.CONTENT_ITEM_TYPE, "${Event.TYPE_BIRTHDAY}")
        if (contactId != null) {
            args += "$contactId"
        }

        return contentResolver.createQuery(
                Data.CONTENT_URI,
                arrayOf(Data.CONTACT_ID, Data.DATA1),
                selection,
                args.toTypedArray(),
                Data.CONTACT_ID,
                false)
    }

    /**
     * Membership rows store the group id in DATA1. first() takes only the current member list, so
     * later membership changes do not re-run this filter.
     */
    private fun queryGroupMemberIds(groupId: Long): Observable<List<Long>> {
        return contentResolver
                .createQuery(
                        Data.CONTENT_URI,
                        arrayOf(Data.CONTACT_ID),
                        "${Data.MIMETYPE} = ? and ${Data.DATA1} = ?",
                        arrayOf(GroupMembership.CONTENT_ITEM_TYPE, groupId.toString()),
                        Data.CONTACT_ID, false)
                .mapToList { it.getLongColumn(Data.CONTACT_ID)!! }
                .first()
    }

    /**
     * take(1) keeps a single row per contact, so it yields one Contact carrying the birthday
     * passed in.
     */
    private fun queryContact(contactId: Long, birthday: Birthday): Observable<Contact> {
        return contentResolver
                .createQuery(
                        Data.CONTENT_URI,
                        arrayOf(
                                Data.CONTACT_ID,
                                Data.LOOKUP_KEY,
                                Data.DISPLAY_NAME,
                                Photo.PHOTO_THUMBNAIL_URI,
                                Photo.PHOTO_URI),
                        "${Data.CONTACT_ID} = ?",
                        arrayOf(contactId.toString()),
                        null, false)
                .flatMap { query -> query.asRows { cursor ->
                    val contactId = cursor.getLongColumn(Data.CONTACT_ID)!!
                    val lookupKey = cursor.getStringColumn(Data.LOOKUP_KEY)!!
                    val displayName = cursor.getStringColumn(Data.DISPLAY_NAME)!!
                    val avatarThumbnail = cursor.getStringColumn(Photo.PHOTO_THUMBNAIL_URI)?.toUri()
                    val avatarFull = cursor.getStringColumn(Photo.PHOTO_URI)?.toUri()
                    Contact(contactId, lookupKey, displayName, birthday, avatarThumbnail, avatarFull)
                } }
                .take(1)
    }

    /**
     * Pairs a contact id with its parsed birthday between parsing and filtering; the birthday is
     * null when the date could not be read.
     */
    private data class ContactBirthday(
            val contactId: Long,
            val birthday: Birthday?
    )

}
