package fr.lanvevik.birthdays.contacts

import android.provider.ContactsContract
import fr.lanvevik.birthday.db.DataModule
import fr.lanvevik.birthday.model.Birthday
import fr.lanvevik.birthday.model.Contact
import fr.lanvevik.birthday.model.nextBirthdaySorter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import rx.observers.TestSubscriber
import stubs.ContactsProvider
import stubs.awaitMain
import stubs.insertContact
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class ContactBirthdayRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        // Alice is in group 7 with a photo, Bob has no year and is in 8, Carl's text does not
        // parse, and Dora is in both groups.
        context.contentResolver.insertContact("1;k1;Alice;1990-04-07;7", "content://photos/1")
        context.contentResolver.insertContact("2;k2;Bob;--01-02;8")
        context.contentResolver.insertContact("3;k3;Carl;next week;7")
        context.contentResolver.insertContact("4;k4;Dora;1985-03-01;7,8")
    }

    /**
     * The sort reference is fixed at 1 March 2020, so the expected orders do not depend on the day
     * the tests run.
     */
    private fun birthdays(groupId: Long? = null, filter: (Birthday) -> Boolean = { true }, debug: Boolean = false):
            TestSubscriber<List<Contact>> {
        val module = DataModule(debug)
        val subscriber = TestSubscriber<List<Contact>>()
        module.createDatabase(context, module.createSqlBrite())
                .getBirthdays(groupId, filter, nextBirthdaySorter(LocalDate.of(2020, 3, 1)))
                .subscribe(subscriber)
        // This fails after ten seconds if no list comes.
        awaitMain { subscriber.valueCount > 0 }
        return subscriber
    }

    /**
     * This uses the latest emission, so after a change it reflects the new data.
     */
    private fun TestSubscriber<List<Contact>>.names() = onNextEvents.last().map { it.displayName }

    @Test
    fun listsParsedBirthdaysSorted() {
        val contacts = birthdays().onNextEvents.single()
        // From 1 March 2020, Dora (1 March) is 0 days off, Alice (7 April) comes next, and Bob (2
        // January) falls in 2021. Carl is dropped because his text does not parse.
        assertEquals(listOf("Dora", "Alice", "Bob"), contacts.map { it.displayName })
        val alice = contacts[1]
        assertEquals(listOf(1L, "k1", Birthday(1990, 4, 7)), listOf(alice.contactId, alice.lookupKey, alice.birthday))
        assertEquals("content://photos/1/thumb", alice.avatarThumbnail.toString())
        assertEquals("content://photos/1", alice.avatarFull.toString())
        // Bob was inserted without a photo, so both avatars are null.
        assertNull(contacts[2].avatarThumbnail)
        assertNull(contacts[2].avatarFull)
    }

    @Test
    fun keepsOnlyWhatTheFilterPasses() {
        // Bob's yearless birthday fails the filter.
        assertEquals(listOf("Dora", "Alice"), birthdays(filter = { it.year != null }).names())
    }

    @Test
    fun keepsOnlyTheGroupsMembers() {
        // Only Dora and Bob belong to group 8. Alice is in 7 only, and Carl has no parsable
        // birthday.
        assertEquals(listOf("Dora", "Bob"), birthdays(groupId = 8).names())
    }

    @Test
    fun emitsAgainOnChange() {
        val subscriber = birthdays()
        context.contentResolver.insertContact("5;k5;Eve;2000-03-02;")
        awaitMain { subscriber.valueCount > 1 }
        assertEquals(listOf("Dora", "Eve", "Alice", "Bob"), subscriber.names())
    }

    @Test
    fun logsQueriesUnderSqbWhenDebug() {
        // This is a copy-on-write list, which other threads may append to while the test reads it.
        val tags = java.util.concurrent.CopyOnWriteArrayList<String?>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                tags += tag
            }
        })
        birthdays(debug = true)
        // Removing the tree keeps it from collecting log lines in later tests.
        Timber.uprootAll()
        assertTrue(tags.contains("SQB"))
    }
}
