/*
 * Stores each team as a JSON file named after its createdAt value in a "teams" folder under the
 * app's files directory, and keeps a comma-separated list of those ids in manager.tms in the same
 * folder as an index. Loading reads the index and then each team file in index order. Saving
 * writes the file and appends the id to the index only when the file did not exist yet. When the
 * index file is missing, the first read rebuilds it from the file names on disk, so a lost index
 * can be recovered. Deleting removes both the file and its index entry.
 */
package com.norrora.pocketdexter.tools

import android.content.Context
import android.util.Log
import app.pokemon.model.BattlePokemon
import app.pokemon.model.Team
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Helper class to automate storing & loading of teams.
 */
object TeamHelper {
    /**
     * Loads all teams from its files.
     * @param ctx context
     * @param teams List that teams will be added to
     */
    @JvmStatic
    fun loadAllTeams(ctx: Context, teams:ArrayList<Team>){
        // The folder must exist before the index is read, because a missing index is rebuilt by
        // listing this folder.
        ensureTeamsDir(ctx)
        // The list is cleared first, so its final contents mirror the index exactly, in index
        // order.
        teams.clear()
        val ids = readManagerIds(ctx)
        for (i in ids.indices){
            // A team whose file is missing or unreadable is still added, because loadTeam catches
            // the failure and returns the partly filled team.
            teams.add(loadTeam(ctx, ids[i]))
        }
    }
    /**
     * Loads every team and writes each back through saveTeam, then hands it to PkmnBank.saveTeam.
     * Since the files already exist, saveTeam does not append their ids to the index a second
     * time.
     */
    @JvmStatic
    fun migrateTeams(ctx:Context){
        val teams = ArrayList<Team>()
        loadAllTeams(ctx, teams)

        Log.d("PKDX - TeamHelper", "Generating ids...")
        for (i in teams.indices){
            val team:Team = teams[i]
            saveTeam(ctx, team)
            PkmnBank.saveTeam(ctx, team)
        }
    }
    @JvmStatic
    fun saveTeam(ctx:Context, team:Team){
        val filePath = getTeamFile(ctx, team)
        val file = File(filePath)
        // Checked before the stream is opened, since opening creates the file. Only a team saved
        // for the first time gets its id appended to the index, so re-saving adds no duplicate
        // entry.
        val newFile = !file.exists()
        try {
            val outputStream = FileOutputStream(file)
            //Write to file
            val save = JSONObject()

            save.put("name", team.name)
            // The evIvs values are stored under the key "tags", and loadTeam reads them back from
            // the same key, so both sides must change together.
            val tags = JSONArray()
            for (i in team.evIvs) {
                tags.put(i)
            }
            save.put("tags", tags)

            val pkmnList = JSONArray()
            for (i in 0 until team.members.size) {
                // Every member must be a BattlePokemon. A ClassCastException is not one of the caught
                // exceptions and leaves the method.
                pkmnList.put((team.members[i] as BattlePokemon).toJson())
            }
            save.put("team", pkmnList)

            // Written as epoch milliseconds on every save.
            save.put("modified", System.currentTimeMillis())
            // Pretty-printed with an indent of four spaces.
            val data = save.toString(4)

            val osw = OutputStreamWriter(outputStream, StandardCharsets.UTF_8)
            osw.write(data)
            // Closing the writer flushes it and closes the underlying file stream.
            osw.close()

            if (newFile){
                addToManager(ctx, team)
            }
        }catch (ioe: IOException){
            ioe.printStackTrace()
        }catch (je:JSONException){
            je.printStackTrace()
        }
    }
    @JvmStatic
    fun loadTeam(ctx:Context, id:Long):Team{
        val team = Team(id)
        try {
            val filePath = getTeamFile(ctx, team)
            val file = File(filePath)
            // The path comes from the createdAt value of the team just built from id.
            val inputStream = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            inputStream.read(buffer, 0, buffer.size)
            inputStream.close()
            // An empty file is deleted, and the thrown exception is caught below. The caller gets
            // a team holding only its id and defaults, and the index entry stays.
            if(file.length() == 0L){
                file.delete()
                throw Exception("Team with id $id was empty, deleting...")
            }
            val content = String(buffer, Charsets.UTF_8)
            val data = JSONObject(content)
            team.name = data.getString("name")
            val tags = data.getJSONArray("tags")
            val evIvs = IntArray(tags.length())
            for (i in evIvs.indices){
                evIvs[i] = tags.getInt(i)
            }
            team.evIvs = evIvs

            // Cleared before filling, so members are never appended twice to an existing list.
            team.members.clear()
            val pkmnList = data.getJSONArray("team")
            for (i in 0 until pkmnList.length()){
                val pkmnObj = pkmnList.getJSONObject(i)
                val pkmn = BattlePokemon(ctx, pkmnObj)
                team.members.add(pkmn)
            }
            team.updatedAt = JsonHelper.INSTANCE.getLong(data, "modified", id)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return team
    }
    /**
     * Rewrites the whole index from the list's createdAt values, so the list order becomes the
     * order in which loadAllTeams returns the teams.
     */
    fun saveTeamIndex(ctx:Context, teams:ArrayList<Team>){
        val ids = ArrayList<Long>(teams.size)
        for(t in teams){
            ids.add(t.createdAt)
        }
        writeManagerIds(ctx, ids)
    }
    /**
     * Splits the index text on commas and skips any part that is not a whole number. For example,
     * "12,,34" gives [12, 34], and an empty file gives an empty list.
     */
    private fun readManagerIds(context: Context):ArrayList<Long>{
        val ids = ArrayList<Long>()
        ensureManagerFile(context)
        try {
            val file = File(getManagerFile(context))
            val fis = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            fis.read(buffer, 0, buffer.size)
            fis.close()
            val list = String(buffer).split(Regex(","))
            for (i in list){
                val id = i.toLongOrNull()
                if (id != null){
                    ids.add(id)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return ids
    }
    /**
     * Overwrites the whole file with the ids joined by commas and no trailing comma. For example,
     * [5, 9] becomes "5,9", and an empty list leaves an empty file.
     */
    private fun writeManagerIds(context: Context, ids:ArrayList<Long>){
        val file = File(getManagerFile(context))
        try {
            val fos = FileOutputStream(file)
            val builder = StringBuilder()
            ids.forEachIndexed { index, id ->
                builder.append(id.toString())
                if (index != ids.size - 1) {
                    builder.append(',')
                }
            }
            val str = builder.toString()
            val isw = OutputStreamWriter(fos, StandardCharsets.UTF_8)
            isw.write(str)
            isw.close()
        }catch (e: IOException){
            e.printStackTrace()
        }
    }
    private fun getTeamsDir(context: Context):String{
        return context.filesDir.path + "/teams/"
    }
    private fun getTeamFile(context: Context, team:Team):String{
        // For example, createdAt 42 gives ".../teams/42.tms".
        return context.filesDir.path + "/teams/" + team.createdAt +".tms"
    }
    private fun getManagerFile(context: Context):String{
        // The index lives in the same folder as the team files, which is why buildManagerFile
        // skips it by name.
        return context.filesDir.path + "/teams/manager.tms"
    }
    /**
     * Appends the team's id to the manager file.
     */
    private fun addToManager(context: Context, team:Team){
        Log.d("PKDX - TeamHelper", "Writing ${team.createdAt} to manager")
        val ids = readManagerIds(context)

        // There is no check for an existing entry; callers rely on saveTeam calling this only for
        // new files.
        ids.add(team.createdAt)

        writeManagerIds(context, ids)
    }
    private fun removeFromManager(context: Context, team:Team){
        Log.d("PKDX - TeamHelper", "Removing ${team.createdAt} from manager")
        val ids = readManagerIds(context)
        // Removes only the first matching id; an id that is absent leaves the list unchanged.
        ids.remove(team.createdAt)

        writeManagerIds(context, ids)
    }
    private fun ensureTeamsDir(ctx:Context){
        val dir = File(getTeamsDir(ctx))
        if(!dir.exists()){
            dir.mkdirs()
        }
    }

    /**
     *
     * Builds a new manager index file from files in app data.
     * Allows recovery of lost manager file
     */
    @JvmStatic
    fun buildManagerFile(ctx:Context){
        ensureTeamsDir(ctx)

        // listFiles returns null when the folder cannot be listed, and that case is treated as an
        // empty folder.
        val files = File(getTeamsDir(ctx)).listFiles() ?: arrayOf()
        val ids = ArrayList<Long>(files.size)
        Log.d("PKDX - TeamHelper", "Building file for the first time")

        for(f in files){
            if (f.name == "manager.tms") {
                continue
            }
            // Drops the four-character ".tms" ending and parses the rest, so "42.tms" gives 42.
            // Any other file name that does not parse throws NumberFormatException, which is not
            // caught here.
            val id = f.name.substring(0, f.name.length - 4).toLong()
            ids.add(id)
        }
        // The ids follow the order returned by listFiles, which File does not guarantee to match
        // any earlier index order.
        writeManagerIds(ctx, ids)
    }
    /**
     * Delete a team's content and remove it from the index
     * @param team team to delete
     * @see saveTeam
     */
    fun deleteTeam(ctx:Context, team:Team){
        File(TeamHelper.getTeamFile(ctx, team)).delete()
        removeFromManager(ctx, team)
    }
    private fun ensureManagerFile(ctx:Context){
        val mgr = File(getManagerFile(ctx))
        // This lets readManagerIds, and therefore the first load, recover a lost index from the
        // files on disk.
        if(!mgr.exists()){
            buildManagerFile(ctx)
        }
    }
}
