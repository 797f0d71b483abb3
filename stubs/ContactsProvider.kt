// Stand-in for the phone's contacts provider, for tests under Robolectric (which has none): the
// contacts' Data rows in one SQLite table. Compiled with the tests, never with the app.
package stubs

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Event
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.Data
import org.robolectric.Shadows.shadowOf

class ContactsProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("create table data (contact_id integer, mimetype text, data1 text, data2 text, " +
                "lookup text, display_name text, photo_thumb_uri text, photo_uri text)")
        return true
    }

    /**
     * The URI is ignored here, and every query is served from the one data table, unlike Android's
     * contacts provider, which maps each content URI to its own tables.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            db.query("data", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = db.insert("data", null, values)
        context!!.contentResolver.notifyChange(uri, null)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Deleting and updating throw in this stub, while Android's contacts provider supports both.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
            throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
            throw UnsupportedOperationException()
}

/**
 * Inserts one contact given as "id;lookup key;display name;birthday text;group ids separated by
 * commas": its birthday event row, then a row for each group, each carrying the contact's columns.
 */
fun ContentResolver.insertContact(line: String, photo: String? = null) {
    val (id, lookupKey, name, birthday, groups) = line.split(";")
    fun insert(mimetype: String, data1: String, type: Int? = null) = insert(Data.CONTENT_URI, ContentValues().apply {
        put(Data.CONTACT_ID, id.toLong())
        put(Data.MIMETYPE, mimetype)
        put(Data.DATA1, data1)
        put(Event.TYPE, type)
        put(Data.LOOKUP_KEY, lookupKey)
        put(Data.DISPLAY_NAME, name)
        put(Data.PHOTO_THUMBNAIL_URI, photo?.let { "$it/thumb" })
        put(Data.PHOTO_URI, photo)
    })
    insert(Event.CONTENT_ITEM_TYPE, birthday, Event.TYPE_BIRTHDAY)
    groups.split(",").filter { it.isNotBlank() }.forEach { insert(GroupMembership.CONTENT_ITEM_TYPE, it.trim()) }
}

/** Idles the main looper until the condition holds, for ten seconds at most. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Nothing came within ten seconds" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
