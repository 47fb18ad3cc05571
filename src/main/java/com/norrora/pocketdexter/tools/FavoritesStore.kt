/*
 * Keeps favorites as empty marker files named from a zero-padded id and form inside a favorites
 * folder under the app's files directory; for example, id 25 form 0 becomes "025000.fav". An entry
 * is a favorite exactly when its file exists, so adding one creates the file and removing one
 * deletes it. Each method creates the folder on demand.
 */
package com.norrora.pocketdexter.tools

import android.content.Context
import android.util.Log

import com.norrora.pocketdexter.R

import java.io.File
import java.io.IOException
import java.util.Locale

object FavoritesStore {

    // Returns array of loaded favorites int[id][form]. Also initializes the folder if it doesn't exist.
    @JvmStatic
    fun listFavorites(context: Context): Array<IntArray> {
        val path = "${context.filesDir.path}/favorites/"
        val folder = File(path)
        // A failed folder creation is only logged; listFiles then gives null and an empty array is
        // returned.
        if (!folder.exists() and !folder.mkdirs()) Log.i("PKDX - FavHandle", "¯\\_(ツ)_/¯")
        val list = folder.listFiles()
        val data = Array(list?.size ?: 0) { IntArray(2) }
        var index = 0
        list?.forEach{ file ->
            val filename = file.name.replace(".fav", "")
            // Parsing takes the first three characters as the id and the rest as the form,
            // matching the %03d%03d names that setFavorite writes.
            data[index][0] = filename.substring(0,3).toInt()
            data[index++][1] = filename.substring(3).toInt()
        }
        return data
    }

    fun isFavorite(context: Context, id: Int, form: Int): Boolean {
        val name = String.format(Locale.getDefault(), "%03d%03d.fav", id, form)
        val path = "${context.filesDir.path}/favorites/$name"
        val file = File(path)
        var exists = false

        val parent = file.parentFile
        // If the folder cannot be created, the answer is false without checking the file.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.i("PKDX - FavHandle", "Failed to create parent folder  for pkmn (id:$id, form:$form)")
        } else {
            exists = file.exists()
        }

        return exists
    }

    fun setFavorite(context: Context, id: Int, form: Int, favorite: Boolean): Int {
        val name = String.format(Locale.getDefault(), "%03d%03d.fav", id, form)
        val path = "${context.filesDir.path}/favorites/$name"
        val file = File(path)
        var result = 0 // 0:SUCCESS, 1:ALREADY ADDED, 2:ALREADY REMOVED, 3:FAILED TO REMOVE, 4:FAILED TO CREATE FOLDER, 5:IS FULL, 6:FAILED TO ADD
        val parent = file.parentFile

        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            result = 4
            return result
        }
        try {
            if(favorite) {
                // Counts every entry in the folder; if the folder cannot be listed, the count
                // becomes Int.MAX_VALUE and the add is refused as full.
                val favoriteCount = parent?.list()?.size ?: Int.MAX_VALUE
                // The full check runs before createNewFile, so re-adding an existing favorite at
                // the limit reports 5, not 1.
                result = if(favoriteCount >= context.resources.getInteger(R.integer.favorite_max)) 5
                else if (!file.createNewFile()) {
                    Log.i("PKDX - FavHandle", "Tried to add pkmn (id:$id, form:$form) to favorite but it was already there !")
                    1
                } else result
            } else {
                if (!file.exists()) {
                    Log.i("PKDX - FavHandle", "Tried to remove pkmn (id:$id, form:$form) from favorite but it was not there !")
                    result = 2
                }
                else if (!file.delete()) {
                    Log.i("PKDX - FavHandle", "Failed to remove pkmn (id:$id, form:$form) from favorites")
                    result = 3
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            result = 6
        }
        return result
    }
}
