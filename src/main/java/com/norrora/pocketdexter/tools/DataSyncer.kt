package com.norrora.pocketdexter.tools

import android.content.Context
import java.io.File

/**
 * Prepares the app's data before the first screen: the asset databases are copied into the
 * database folder on a background thread, and isReady() tells when that is done.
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
            overwriteDatabases = false
            ready = true
        }.start()
    }

    fun isReady(): Boolean = ready
}
