/*
 * Small Android helpers for showing views, parsing URIs, reading cursor columns by name, checking
 * runtime permissions and showing toasts.
 */
package fr.lanvevik.birthday.util

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun String.toUri(): Uri = Uri.parse(this)

/**
 * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name instead of
 * returning -1.
 */
fun Cursor.getLongColumn(col: String): Long? {
    return getLong(getColumnIndexOrThrow(col))
}

fun Cursor.getStringColumn(col: String): String? {
    return getString(getColumnIndexOrThrow(col))
}

/**
 * Below API 23 this always returns true; otherwise every listed permission must be granted, and an
 * empty list also yields true.
 */
fun Context.hasPermissions(vararg permissions: String): Boolean {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            permissions.all { checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}

fun Context.toast(textRes: Int,
                  duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, textRes, duration).show()
}
