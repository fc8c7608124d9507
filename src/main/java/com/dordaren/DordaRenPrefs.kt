package com.dordaren

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/**
 * Key/value storage scoped to the current app version.
 *
 * ## Version-Scoped Storage
 *
 * Each `appVersion` gets its own SharedPreferences file. When a prefs file
 * of another version is found, it is deleted, so a new version starts with
 * clean state.
 */
class DordaRenPrefs(private val context: Context, private val appVersion: String) {
  private val prefs: SharedPreferences

  init {
    // The ".xml" suffix is added only when comparing against files on disk, since
    // getSharedPreferences takes the bare name.
    val prefsName = "DordaRenPrefs_$appVersion"

    // Clean up old version prefs files
    val prefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
    // Runs before the current file is opened, so only other versions' files are deleted; a failed
    // delete is ignored.
    if (prefsDir.exists() && prefsDir.isDirectory) {
      prefsDir.listFiles()?.forEach { file ->
        if (file.name.startsWith("DordaRenPrefs_") && file.name != "$prefsName.xml") {
          file.delete()
        }
      }
    }

    prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
  }

  /**
   * Returns null both for a missing key and for a key stored with a null value.
   */
  fun getItem(key: String): String? = prefs.getString(key, null)

  fun setItem(key: String, value: String?) {
    // apply() writes asynchronously, so a read right after sees the new value in memory even
    // before it reaches disk.
    prefs.edit().putString(key, value).apply()
  }
}
