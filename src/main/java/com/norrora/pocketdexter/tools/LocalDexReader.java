/*
 * Reads a numbered regional list from a bundled comma-separated asset, turns each row into an int
 * triple, and hands the triples to PokemonQuery.queryPkmnList to look up localized names. The dex
 * id picks the asset, its first line is skipped, and a parse failure keeps the rows read before
 * it.
 */
package com.norrora.pocketdexter.tools;

import android.content.Context;

import app.pokemon.model.PokemonInfo;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class LocalDexReader {

    public static ArrayList<PokemonInfo> readDexList(Context context, int chosenLang, int dexid) {
        ArrayList dexList = new ArrayList();
        String fname;
        // Ids 1 to 16 each pick an asset name; any other id leaves the name empty, so the path
        // becomes data/localDex/.dex.
        switch (dexid) {
            case 1:
                fname = "swsh";
                break;
            case 2:
                fname = "sumo";
                break;
            case 3:
                fname = "usum";
                break;
            case 4:
                fname = "xy1";
                break;
            case 5:
                fname = "xy2";
                break;
            case 6:
                fname = "xy3";
                break;
            case 7:
                fname = "bw";
                break;
            case 8:
                fname = "bw2";
                break;
            case 9:
                fname = "dp";
                break;
            case 10:
                fname = "plat";
                break;
            case 11:
                fname = "rse";
                break;
            case 12:
                fname = "oras";
                break;
            case 13:
                fname = "gsc";
                break;
            case 14:
                fname = "hgss";
                break;
            case 15:
                fname = "rby";
                break;
            case 16:
                fname = "lgpe";
                break;
            default:
                fname = "";
        }

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("data/localDex/" + fname + ".dex"));
            Scanner scanner = new Scanner(inputStreamReader);
            // The first line is skipped as a header, so it is never parsed as numbers.
            scanner.nextLine();

            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                List raw = StringsKt.split(line, new String[]{","}, false, 0);
                int id = Integer.parseInt((String) raw.get(0));
                int natid = Integer.parseInt((String) raw.get(1));
                int form = Integer.parseInt((String) raw.get(2));
                // The columns are reordered: the row "3,7,0" gives {7, 3, 0}, so index 0 holds the
                // second column, which NameLookupHandler uses as _id.
                dexList.add(new int[]{natid, id, form});
            }

            scanner.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.addSuppressed(new NumberFormatException("Error parsing file with id " + dexid + " at line " + (dexList.size() + 1)));
            e.printStackTrace();
        }

        return PokemonQuery.INSTANCE.queryPkmnList(context, chosenLang, dexList);
    }
}
