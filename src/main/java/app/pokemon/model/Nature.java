/*
 * Represents one nature by its index into a fixed alphabetical list of 25 names, and derives from
 * that index which stat it raises and which it lowers. The two index methods number stats 0 to 4
 * in one order, and getStatMultiplier numbers them 1 to 5 in another; adamant, for example,
 * reports 0 as its raised stat in one and 1 in the other. NatureQuery, reached through the shared
 * query instance, finds natures by name and lists them with localized names. It also builds one
 * effect text per nature from the multipliers.
 */
package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.R;

public final class Nature {

    public static final NatureQuery query = new NatureQuery();

    private final String name;
    private final int id;

    /**
     * The position in this array is the nature id throughout the class.
     */
    private static final String[] NATURE_NAMES = new String[]{ "Adamant",  "Bashful", "Bold",    "Brave",   "Calm",  "Careful", "Docile", "Gentle",
                                                               "Hardy",    "Hasty",   "Impish",  "Jolly",   "Lax",   "Lonely",  "Mild",   "Modest",
                                                               "Naive",    "Naughty", "Quiet",   "Quirky",  "Rash",  "Relaxed", "Sassy",  "Serious",
                                                               "Timid" };

    public Nature() {
        this(0, NATURE_NAMES[0]);
    }

    public Nature(int id) {
        // id must be 0 to 24; any other value makes the array access throw.
        this(id, NATURE_NAMES[id]);
    }

    public Nature(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Nature(Context context, int id) {
        // Takes the name at the same id in the natures string resource, so that array is expected
        // to follow the order of NATURE_NAMES.
        this(id, context.getResources().getStringArray(R.array.natures)[id]);
    }

    public static String[] getNatureNames() {
        return NATURE_NAMES;
    }

    public int getIncreasedStatIndex() {
        // Ids 1, 6, 8, 19 and 23 (bashful, docile, hardy, quirky, serious) match no case and
        // return -1.
        switch (id) {
            default:                        return -1;

            case 0: case 3: case 13: case 17: return 0; // adamant, brave, lonely, naughty

            case 14: case 15: case 18: case 20: return 1; // mild, modest, quiet, rash

            case 9: case 11: case 16: case 24: return 2; // hasty, jolly, naive, timid

            case 4: case 5: case 7: case 22: return 3; // calm, careful, gentle, sassy

            case 2: case 10: case 12: case 21: return 4; // bold, impish, lax, relaxed
        }
    }

    public int getDecreasedStatIndex() {
        // Uses the same 0 to 4 numbering and the same neutral ids as getIncreasedStatIndex; each
        // other id lowers a different stat from the one it raises.
        switch (id) {
            default:                         return -1;

            case 0: case 5: case 10: case 11: return 1; // adamant, careful, impish, jolly

            case 2: case 4: case 15: case 24: return 0; // bold, calm, modest, timid

            case 3: case 18: case 21: case 22: return 2; // brave, quiet, relaxed, sassy

            case 7: case 9: case 13: case 14: return 4; // gentle, hasty, lonely, mild

            case 12: case 16: case 17: case 20: return 3; // lax, naive, naughty, rash

        }
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    // multiplier the nature applies to the stat at statIndex
    public float getStatMultiplier(int statIndex) {
        int increasedStat;
        // The stat numbers here run from 1 to 5; adamant raises 1 and lowers 3, where the index
        // methods report 0 and 1.
        switch (id) {
            case 0: case 3: case 13: case 17: increasedStat = 1; break; // adamant, brave, lonely, naughty
            case 2: case 10: case 12: case 21: increasedStat = 2; break; // bold, impish, lax, relaxed
            case 4: case 5: case 7: case 22: increasedStat = 4; break; // calm, careful, gentle, sassy
            case 9: case 11: case 16: case 24: increasedStat = 5; break; // hasty, jolly, naive, timid
            case 14: case 15: case 18: case 20: increasedStat = 3; break; // mild, modest, quiet, rash
            default: increasedStat = -1; break;
        }

        int decreasedStat;
        switch (id) {
            case 0: case 5: case 10: case 11: decreasedStat = 3; break; // adamant, careful, impish, jolly
            case 2: case 4: case 15: case 24: decreasedStat = 1; break; // bold, calm, modest, timid
            case 3: case 18: case 21: case 22: decreasedStat = 5; break; // brave, quiet, relaxed, sassy
            case 7: case 9: case 13: case 14: decreasedStat = 2; break; // gentle, hasty, lonely, mild
            case 12: case 16: case 17: case 20: decreasedStat = 4; break; // lax, naive, naughty, rash
            default: decreasedStat = -1; break;
        }

        // Neutral natures have both values at -1, so every stat returns 1.
        if (statIndex == decreasedStat)
            return 0.9f;
        // The decrease is tested first. Example: modest (id 15) gives 1.1 for stat 3, 0.9 for stat
        // 1 and 1 for the rest.
        if (statIndex == increasedStat)
            return 1.1f;
        return 1f;
    }

    public static final class NatureQuery {

        private NatureQuery() { }

        public Nature findByName(String name) {
            // The match ignores case and the returned Nature keeps the caller's spelling; an
            // unknown or null name returns null.
            int hitId = -1;

            for (int i = 0, maxId = getNatureNames().length; i < maxId; i++) {
                if (getNatureNames()[i].equalsIgnoreCase(name))
                    hitId = i;
            }

            if (hitId != -1)
                return new Nature(hitId, name);
            return null;
        }

        public Nature[] getAll(Context context) {
            String[] natureList = context.getResources().getStringArray(R.array.natures);
            // Ids and names come from the resource array, so its length sets how many natures are
            // returned.
            final Nature[] natures = new Nature[natureList.length];

            for (int i = 0, maxId = natureList.length; i < maxId; i++) {
                natures[i] = new Nature(i, natureList[i]);
            }

            return natures;
        }

        public String[] getEffectDescriptions(Context context) {
            String[] statList = context.getResources().getStringArray(R.array.stats);

            String[] effectDescriptions = new String[Nature.NATURE_NAMES.length];

            for (int i = 0, natureMaxId = Nature.NATURE_NAMES.length; i < natureMaxId; i++) {
                Nature nature = new Nature(i);

                String increase = "", decrease = "";
                boolean noInfluence = true;

                // Stats 1 to 5 are probed to match getStatMultiplier's numbering, so entry 0 of
                // the stats resource is never read. The exact float comparisons work because
                // getStatMultiplier returns these same literals.
                for (int j = 1; j <= 5; j++) {
                    float multiplier = nature.getStatMultiplier(j);

                    if (multiplier == 0.9f) {
                        noInfluence = false;

                        decrease = statList[j];
                    } else if (multiplier == 1.1f) {
                        noInfluence = false;

                        increase = statList[j];
                    }
                }

                // Neutral natures get the fixed neutral text; the others fill the format with the
                // raised stat name, then the lowered one.
                if (noInfluence)
                    effectDescriptions[i] = context.getString(R.string.nature_neutral_effect);
                else
                    effectDescriptions[i] = context.getString(R.string.nature_effect,
                            increase, decrease);
            }

            return effectDescriptions;
        }
    }
}
