// Stand-in for the phone, on Robolectric: puts the contacts of a text file into the stand-in
// contacts provider (one contact a line: "id;lookup key;display name;birthday text;group ids"),
// answers the app's permission request (granted unless -Dpermission=denied), starts
// BirthdaysActivity and prints what its screen shows, with the app's log lines. Not part of the
// test command; it runs by name: mvn -q test -Dtest=Device -Dcontacts=stubs/contacts.txt
package stubs

import android.Manifest.permission.READ_CONTACTS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.ContactsContract
import android.view.View
import android.widget.TextView
import fr.lanvevik.birthday.BirthdaysActivity
import fr.lanvevik.birthday.R
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Device {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val contacts = File(System.getProperty("contacts")).readLines().filter { it.isNotBlank() }
        println(showApp(contacts, System.getProperty("permission") != "denied"))
    }
}

/** Starts the app on these contacts and returns what its screen shows: the list, or the toast. */
fun showApp(contacts: List<String>, granted: Boolean): String {
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
    contacts.forEach { app.contentResolver.insertContact(it) }
    val activity = Robolectric.buildActivity(BirthdaysActivity::class.java).setup().get()
    // No dialog is shown here: the permission is granted directly and onRequestPermissionsResult
    // is called with one result. On a phone, the system shows a dialog and delivers the user's
    // answer itself.
    shadowOf(activity).lastRequestedPermission?.let {
        if (granted) shadowOf(app).grantPermissions(READ_CONTACTS)
        activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions,
                intArrayOf(if (granted) PERMISSION_GRANTED else PERMISSION_DENIED))
    }
    val view = activity.findViewById<TextView>(R.id.birthdays)!!
    awaitMain { view.visibility == View.VISIBLE || ShadowToast.getLatestToast() != null }
    return if (view.visibility == View.VISIBLE) view.text.toString() else ShadowToast.getTextOfLatestToast()
}
