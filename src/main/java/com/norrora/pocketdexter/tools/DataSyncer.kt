package com.norrora.pocketdexter.tools

import android.content.Context
import java.io.File

/**
 * Prepares the app's data before the first screen, on a background thread: the asset databases
 * are copied into the database folder, then the settings' version is brought up to date (with the
 * install date on a first launch, and the teams copied into the bank after an update). isReady()
 * tells when that is done.
 */
class DataSyncer(private val context: Context) {

    @Volatile
    private var ready = false

    /** Set by resetData(2): the next load copies every database again. */
    private var overwriteDatabases = false

    /**
     * Drops a stored data set so that it is rebuilt: 2 the copied asset databases, 4 the cached
     * mini sprites.
     */
    fun resetData(dataSet: Int) {
        when (dataSet) {
            2 -> overwriteDatabases = true
            4 -> File(context.cacheDir, "mini").deleteRecursively()
        }
    }

    fun load() {
        ready = false
        Thread {
            PkmnDatabaseHelper.copyAllDatabases(context, overwriteDatabases)
            if (AppSettings.migrateIfNeeded(context, AppSettings.getVersion(context)))
                TeamHelper.migrateTeams(context)
            overwriteDatabases = false
            ready = true
        }.start()
    }

    fun isReady(): Boolean = ready
}
