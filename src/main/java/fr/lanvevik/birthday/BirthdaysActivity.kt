/*
 * Shows each contact's birthday as a text list, soonest first, once contacts may be read. onCreate
 * either loads at once or asks for READ_CONTACTS, and the answer comes back through
 * onRequestPermissionsResult, which loads or shows a toast. load subscribes to the sorted
 * birthdays, and show writes each emitted list into the view. onDestroy ends the subscription.
 */
package fr.lanvevik.birthday

import android.Manifest.permission.READ_CONTACTS
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.TextView
import fr.lanvevik.birthday.db.DataModule
import fr.lanvevik.birthday.model.Contact
import fr.lanvevik.birthday.model.nextBirthdaySorter
import fr.lanvevik.birthday.util.hasPermissions
import fr.lanvevik.birthday.util.makeVisible
import fr.lanvevik.birthday.util.toast
import fr.lanvevik.birthday.util.today
import rx.Subscription
import timber.log.Timber

/**
 * Lists the contacts' birthdays, the next one first, once the contacts may be read.
 */
class BirthdaysActivity : Activity() {
    /**
     * This is lazy because applicationInfo needs the activity's base context, which is only
     * attached after construction.
     */
    private val debug by lazy { applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birthdays)
        // The treeCount check stops a second tree from being planted when the activity is created
        // again, which would print every log line twice.
        if (debug && Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
        if (hasPermissions(READ_CONTACTS)) load() else requestPermissions(arrayOf(READ_CONTACTS), 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The request code and results are ignored and the permission is checked again, so any
        // answer that leaves READ_CONTACTS ungranted ends in the toast.
        if (hasPermissions(READ_CONTACTS)) load() else toast(R.string.contacts_denied)
    }

    private fun load() {
        val dataModule = DataModule(debug)
        // The sorter gets today() once, at subscription time, so lists emitted later are still
        // ordered from that day. A null group and an always-true filter keep every contact.
        subscription = dataModule.createDatabase(this, dataModule.createSqlBrite())
                .getBirthdays(null, { true }, nextBirthdaySorter(today()))
                .subscribe { contacts -> runOnUiThread { show(contacts) } }
    }

    private fun show(contacts: List<Contact>) {
        val today = today()
        val view = findViewById<TextView>(R.id.birthdays)!!
        // Each line holds the name, the birthday and the number of days until the next one, e.g.
        // "Soon 16/6/? 1" for a birthday tomorrow with no year.
        view.text = contacts.joinToString("\n") {
            "${it.displayName} ${it.birthday} ${it.birthday.daysUntilNextBirthday(today)}"
        }
        view.makeVisible()
    }

    override fun onDestroy() {
        // This stops lists from arriving after the activity is gone.
        subscription?.unsubscribe()
        super.onDestroy()
    }
}
