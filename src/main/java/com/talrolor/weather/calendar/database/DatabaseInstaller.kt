/*
 * Copies a bundled asset into the database directory. Callers reach the one lazily built instance
 * and pass an asset name, which is reused as the target file name.
 */
package com.talrolor.weather.calendar.database

import android.content.Context
import com.talrolor.weather.calendar.WebUtil
import java.io.File
import java.io.FileOutputStream

class DatabaseInstaller private constructor() {
    fun copyDatabase(context: Context, dbName: String) {
        // The target path is built by plain string concatenation, so this directory string must
        // end in a separator.
        val databaseDir = WebUtil.getDataBaseDir(context)
        val dir = File(databaseDir)
        if (!dir.exists()) {
            dir.mkdir()
        }
        try {
            context.assets.open(dbName).use { input ->
                FileOutputStream(databaseDir + dbName).use { fos ->
                    val buffer = ByteArray(1024)
                    var count = 0
                    // The loop stops once read reports no more bytes, when it returns -1 at end of
                    // stream.
                    while (input.read(buffer).also { count = it } > 0) {
                        fos.write(buffer, 0, count)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        val instance: DatabaseInstaller by lazy { DatabaseInstaller() }
    }
}
