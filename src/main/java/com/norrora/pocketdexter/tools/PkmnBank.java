/*
 * Saving wraps a pokemon's JSON in a root object with "pkmn" and "modified" fields, plus "created"
 * on the first write; reading parses that root and builds the BattlePokemon from its "pkmn"
 * object. loadBank refills a caller's list from every file in the folder, skipping unreadable
 * ones, then localizes each ability to the default language. Reading, and the file setup in
 * savePkmn, pass checked exceptions through rethrow, so callers can receive them although no
 * method declares them.
 */
package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.pokemon.model.BattlePokemon;
import app.pokemon.model.Team;
import kotlin.text.Charsets;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each BattlePokemon as its own JSON file under filesDir/pkmn_bank, named by its secret id.
 */
public final class PkmnBank {

    /**
     * The folder is created if missing before reading, but a uid with no file still fails:
     * FileInputStream throws FileNotFoundException, which readPkmnFile rethrows as is.
     */
    public static final BattlePokemon loadPkmn(Context ctx, long uid) {
        File dir = ctx.getFilesDir();
        String pkmnBank = dir.getPath() + "/pkmn_bank/" + uid;
        File bankFile = new File(pkmnBank);

        File parent = bankFile.getParentFile();
        if (parent != null && !parent.exists()) {
            File parentDir = bankFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdir();
            }
        }

        return readPkmnFile(ctx, bankFile);
    }

    public static final BattlePokemon readPkmnFile(Context ctx, File bankFile) {
        try {
            FileInputStream fis = new FileInputStream(bankFile);
            // The whole file is read with a single read call into a buffer of the file's length.
            int size = (int)bankFile.length();
            byte[] buffer = new byte[size];
            fis.read(buffer, 0, size);
            fis.close();
            String data = new String(buffer, Charsets.UTF_8);
            JSONObject root = new JSONObject(data);
            JSONObject pkmnObject = root.getJSONObject("pkmn");
            return new BattlePokemon(ctx, pkmnObject);
        } catch (Throwable t) {
            // Any failure, such as a missing "pkmn" key or malformed JSON, reaches the caller
            // unchanged.
            throw rethrow(t);
        }
    }

    public static final ArrayList<BattlePokemon> loadBank(Context ctx, ArrayList<BattlePokemon> pkmnBank) {
        // The caller's list is emptied and refilled in place, and the same list is returned.
        pkmnBank.clear();
        File dir = ctx.getFilesDir();
        String bankPath = dir.getPath() + "/pkmn_bank/";
        File bankFolder = new File(bankPath);
        if (!bankFolder.exists()) {
            bankFolder.mkdir();
        }

        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        File[] pkmnFiles = bankFolder.listFiles();
        if (pkmnFiles != null) {
            for (File bankFile : pkmnFiles) {
                BattlePokemon pkmn;

                try {
                    pkmn = readPkmnFile(ctx, bankFile);
                    if (pkmn == null) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                } catch (Throwable e) {
                    throw e;
                }

                pkmnBank.add(pkmn);
            }
        }

        for (BattlePokemon pkmn : pkmnBank) {
            int lang = AppSettings.getDefaultLanguage();
            pkmn.getAbility().localize(ctx, lang);
        }

        return pkmnBank;
    }

    public static final void deletePkmn(Context ctx, BattlePokemon pkmn) {

        File dir = ctx.getFilesDir();
        String pkmnBank = dir.getPath() + "/pkmn_bank/" + pkmn.getSecretId();
        File bankFile = new File(pkmnBank);

        File parent = bankFile.getParentFile();
        if (parent != null && !parent.exists()) {
            File parentDir = bankFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdir();
            }
        }

        // The result of delete is not checked, so deleting an absent file does nothing visible.
        bankFile.delete();
    }

    public static final void writeTeam(Context ctx, Team team) {
        
        for (BattlePokemon pkmn : team.getMembers()) {
            savePkmn(ctx, pkmn);
        }

    }

    public static final void savePkmn(Context ctx, BattlePokemon pkmn) {
        try {

            // Set only when the file did not exist before this call, so "created" is written just
            // on the first save.
            boolean newFile = false;
            File dir = ctx.getFilesDir();

            String bankPath = dir.getPath() + "/pkmn_bank/";
            File bankFolder = new File(bankPath);
            if (!bankFolder.exists()) {
                bankFolder.mkdir();
            }

            dir = ctx.getFilesDir();
            bankPath = dir.getPath() + "/pkmn_bank/" + pkmn.getSecretId();
            File bankFile = new File(bankPath);
            if (!bankFile.exists()) {
                newFile = true;
                bankFile.createNewFile();
            }

            try {
                JSONObject root = new JSONObject();
                // Opening the stream truncates the file, so the whole root is rewritten on every
                // save.
                FileOutputStream fos = new FileOutputStream(bankFile);
                root.put("pkmn", pkmn.toJson());
                if (newFile) {
                    root.put("created", System.currentTimeMillis());
                }

                root.put("modified", System.currentTimeMillis());

                OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                osw.write(root.toString(4));
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable t) {
            // Errors from folder or file creation escape here unchecked; IO and JSON errors during
            // the write are only printed.
            throw rethrow(t);
        }

    }

    /**
     * Saves every member the same way writeTeam does, after logging the team's creation time.
     */
    public static final void saveTeam(Context ctx, Team team) {

        String message = "Extracting pkmn from team " + team.getCreatedAt();
        Log.d("PKDX - BankHelper", message);

        for (BattlePokemon pkmn : team.getMembers()) {
            savePkmn(ctx, pkmn);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged whatever
        // its type; the RuntimeException return is never produced and only lets callers write
        // throw rethrow(t).
        throw (T) thrown;
    }

}
