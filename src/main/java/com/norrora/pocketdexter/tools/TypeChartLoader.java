/*
 * Reads the type chart asset once into a static list of lines and answers effectiveness lookups
 * from it. Both public entry points call loadTypeChart before any lookup, because
 * readEffectiveness indexes the cached list directly. readEffectiveness turns one chart cell into
 * a code, getSingleTypeStats gathers 18 such codes for one type, and combineStats merges two of
 * those arrays for a Pokemon with a second type.
 */
package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.content.res.Resources;

import app.pokemon.core.application.App;
import app.pokemon.model.PokemonData;

import kotlin.text.StringsKt;

import java.io.InputStream;
import java.util.List;

/**
 * Used to load the type chart and find the weaknesses of a Pokemon.
 */
public final class TypeChartLoader {
    private static List<String> typeChart;

    private TypeChartLoader() {}

    /**
     * Takes the defender's line, splits it on commas and parses the attacker's column. Raw 0 stays
     * 0, 1 becomes 2, 3 becomes 4 and any other number becomes 3, so 3 is the neutral code that
     * combineStats subtracts.
     */
    private final int readEffectiveness(int attacker, int defender) {
        int typeAdvantage;
        typeAdvantage = Integer.parseInt(StringsKt.split(typeChart.get(defender),
                new String[] {","}, false, 0).get(attacker));
        switch (typeAdvantage) {
            case 0: typeAdvantage = 0;
                break;
            case 1: typeAdvantage = 2;
                break;
            case 3: typeAdvantage = 4;
                break;
            default: typeAdvantage = 3;
        }
        return typeAdvantage;
    }

    private final int[] getSingleTypeStats(int type) {
        int[] stats;
        stats = new int[18];
        for (int i = 0; i < 18; i++) {
            stats[i] = readEffectiveness(type, i + 1);
        }
        return stats;
    }

    private final int[] combineStats(int type1, int type2) {
        int multiplier1;
        int[] stats;
        int index;
        int result;
        int multiplier2;
        stats = new int[18];
        int[] stats1 = getSingleTypeStats(type1);
        int[] stats2= getSingleTypeStats(type2);
        for (index = 0; index < 18; index++) {
            // A 0 on either side forces 0. Otherwise the codes add around the neutral 3: for
            // example, 4 and 2 give 3, and 4 and 4 give 5.
            if((stats1[index] != 0) && (stats2[index] != 0))
            {
                multiplier1=stats1[index];
                multiplier2=stats2[index];
                result= multiplier1-3+multiplier2;
            }else{
                result=0;
            }

            stats[index]=result;
        }
        return stats;
    }

    private final void loadTypeChart(Context context) {
        try {
            if (typeChart == null) {
                Resources resources = context.getResources();
                InputStream input = resources.getAssets().open("data/type.cht");
                String text = App.streamToString(input).toString();
                // Lines are split on CRLF only, and the list stays cached in the static field for
                // every later call.
                typeChart = StringsKt.split(text, new String[]{"\r\n"}, false, 0);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static final int[] getPokemonStats(Context context, PokemonData pkmn) {
        TypeChartLoader loader = INSTANCE;
        loader.loadTypeChart(context);
        // A second type of -1 selects the single-type array.
        return pkmn.getType2() != -1 ? loader.combineStats(pkmn.getType1(),
                pkmn.getType2()) : loader.getSingleTypeStats(pkmn.getType1());
    }

    public static final int getEffectiveness(Context context, int attack, int defense) {
        TypeChartLoader loader = INSTANCE;
        loader.loadTypeChart(context);
        return loader.readEffectiveness(attack, defense);
    }

    /**
     * Rethrows the given throwable without declaring it as checked.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final TypeChartLoader INSTANCE;

    static {
        INSTANCE = new TypeChartLoader();
    }
}
