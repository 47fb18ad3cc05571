/*
 * Holds one evolution step, from one species and form to another, together with the method that
 * triggers it. EvoDataFinder queries the pkmn_evo table for one family in display order.
 * EvoDataCursorReader then builds each row with the constructor and fills the ids and level
 * through the static setters. getMethodText and getChattyDescription turn the method's BitFlags
 * into text from string-array resources: a short label, or a full sentence with both names in
 * bold.
 */
package app.pokemon.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.SqlTool;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class EvoData {

    public static final EvoDataFinder companion = new EvoDataFinder();

    private int pkmnId;
    private int pkmnFormId;
    private int evolvesToId;
    private int evolvesToFormId;
    private int level;

    /**
     * Built once from the raw method and detail values; the detail is read back with getDetail()
     * for item, move, gender and numeric arguments.
     */
    private final BitFlags method;

    /**
     * Tests the flag predicates from isFlag1 up to isFlag16384, and the first one that holds picks
     * entries 1 to 15 in that order. If none holds, entry 0 is used. Only the isFlag1 entry gets
     * the level filled in. The evo_method array therefore needs at least 16 entries.
     */
    public final String getMethodText(Context ctx)
    {
        final String methodText;
        final String[] methodArray = ctx.getResources().getStringArray(R.array.evo_method);

        if (this.method.isFlag1() == true) {
            methodText = String.format(methodArray[1], level);
        } else if (this.method.isFlag2() == true) {
            methodText = methodArray[2];
        } else if (this.method.isFlag4() == true) {
            methodText = methodArray[3];
        } else if (this.method.isFlag8() == true) {
            methodText = methodArray[4];
        } else if (this.method.isFlag16() == true) {
            methodText = methodArray[5];
        } else if (this.method.isFlag32() == true) {
            methodText = methodArray[6];
        } else if (this.method.isFlag64() == true) {
            methodText = methodArray[7];
        } else if (this.method.isFlag128() == true) {
            methodText = methodArray[8];
        } else if (this.method.isFlag256() == true) {
            methodText = methodArray[9];
        } else if (this.method.isFlag512() == true) {
            methodText = methodArray[10];
        } else if (this.method.isFlag1024() == true) {
            methodText = methodArray[11];
        } else if (this.method.isFlag2048() == true) {
            methodText = methodArray[12];
        } else if (this.method.isFlag4096() == true) {
            methodText = methodArray[13];
        } else if (this.method.isFlag8192() == true) {
            methodText = methodArray[14];
        } else if (this.method.isFlag16384() == true) {
            methodText = methodArray[15];
        } else {
            methodText = methodArray[0];
        }

        return methodText;
    }

    /**
     * Picks the template from evo_method_chatty in the same flag order as getMethodText. The two
     * names are always the first format arguments. A third argument depends on the method: the
     * level, the name of an item or move found through getDetail(), a gender word, an empty string
     * or the raw flag value.
     */
    public final SpannableString getChattyDescription(
            Context ctx,
            int language,
            String pkmnName,
            String targetPkmnName
    ) {
        final String methodText;
        final String methodBase;
        // The evo_method_chatty array is indexed the same way as evo_method, so the two resources
        // must keep the same order.
        String[] rawArray = ctx.getResources().getStringArray(R.array.evo_method_chatty);
        if (this.method.isFlag1() == true) {
            methodBase = rawArray[1];
        } else if (this.method.isFlag2() == true) {
            methodBase = rawArray[2];
        } else if (this.method.isFlag4() == true) {
            methodBase = rawArray[3];
        } else if (this.method.isFlag8() == true) {
            methodBase = rawArray[4];
        } else if (this.method.isFlag16() == true) {
            methodBase = rawArray[5];
        } else if (this.method.isFlag32() == true) {
            methodBase = rawArray[6];
        } else if (this.method.isFlag64() == true) {
            methodBase = rawArray[7];
        } else if (this.method.isFlag128() == true) {
            methodBase = rawArray[8];
        } else if (this.method.isFlag256() == true) {
            methodBase = rawArray[9];
        } else if (this.method.isFlag512() == true) {
            methodBase = rawArray[10];
        } else if (this.method.isFlag1024() == true) {
            methodBase = rawArray[11];
        } else if (this.method.isFlag2048() == true) {
            methodBase = rawArray[12];
        } else if (this.method.isFlag4096() == true) {
            methodBase = rawArray[13];
        } else if (this.method.isFlag8192() == true) {
            methodBase = rawArray[14];
        } else if (this.method.isFlag16384() == true) {
            methodBase = rawArray[15];
        } else {
            methodBase = rawArray[0];
        }

        // The format arguments must match each template's placeholders. Templates outside the
        // branches listed here get only the two names.
        if (this.method.isFlag1() == true) {
            methodText = String.format(methodBase, pkmnName, targetPkmnName, this.level);
        } else if (this.method.isFlag16() == true) {
            final Item heldItem = Item.Companion.getItemByIdInLanguage(ctx, this.method.getDetail(), language);
            // When the lookup returns null, the name stays null and String.format prints it as
            // "null".
            final String itemName = (heldItem != null) ? heldItem.getName() : null;
            methodText = String.format(methodBase, pkmnName, targetPkmnName, itemName);
        } else if (this.method.isFlag64() == true) {
            final Move move = Move.query.findByIdWithColumn(ctx, this.method.getDetail(), language);
            final String moveName = (move != null) ? move.getName() : null;
            methodText = String.format(methodBase, pkmnName, targetPkmnName, moveName);
        } else if (this.method.isFlag128() == true) {
            // A detail of 0 gives "female"; any other value gives "male".
            final int theFlag = method.getDetail();
            String gender = (theFlag == 0) ? "female" : "male";
            methodText = String.format(methodBase, pkmnName, targetPkmnName, gender);
        } else if (this.method.isFlag1024() == true) {
            methodText = String.format(methodBase, pkmnName, targetPkmnName, "");
        } else if (this.method.isFlag4096() == true) {
            methodText = String.format(methodBase, pkmnName, targetPkmnName, this.method.getDetail());
        } else if (this.method.isFlag8192() == true) {
            methodText = String.format(methodBase, pkmnName, targetPkmnName, this.method.getDetail());
        } else {
            methodText = String.format(methodBase, pkmnName, targetPkmnName);
        }

        // Bold is applied at the first occurrence of each name. If both names are the same text,
        // both spans cover the same place.
        final int startPkmn1 = StringsKt.indexOf(methodText, pkmnName, 0, false);
        final int startPkmn2 = StringsKt.indexOf(methodText, targetPkmnName, 0, false);

        final SpannableString output = new SpannableString(methodText);
        output.setSpan(new StyleSpan(Typeface.BOLD), startPkmn1, startPkmn1 + pkmnName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        output.setSpan(new StyleSpan(Typeface.BOLD), startPkmn2, startPkmn2 + targetPkmnName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return output;
    }

    /**
     * Only the method is set here; the ids, forms and level stay 0 until the static setters are
     * called, as EvoDataCursorReader does for each row.
     */
    public EvoData(int method, int data)
    {
        super();

        this.method = new BitFlags(method,data);
    }

    /**
     * Static setters let the row reader fill in fields after construction; there are no instance
     * setters.
     */
    public static final void setLevel(EvoData evoData, int level)
    {
        evoData.level = level;
    }

    public static final void setEvolvesToFormId(EvoData evoData, int evolvesToFormId)
    {
        evoData.evolvesToFormId = evolvesToFormId;
    }

    public static final void setEvolvesToId(EvoData evoData, int evolvesToId)
    {
        evoData.evolvesToId = evolvesToId;
    }

    public static final void setPkmnFormId(EvoData evoData, int pkmnFormId)
    {
        evoData.pkmnFormId = pkmnFormId;
    }

    public static final void setPkmnId(EvoData evoData, int pkmnId)
    {
        evoData.pkmnId = pkmnId;
    }

    public final int getPkmnId()
    {
        return pkmnId;
    }

    public final int getPkmnFormId()
    {
        return pkmnFormId;
    }

    public final int getEvolvesToId()
    {
        return evolvesToId;
    }

    public final int getEvolvesToFormId()
    {
        return evolvesToFormId;
    }

    @Override
    public String toString()
    {
        return "EvoData{pkmnId="+pkmnId +", pkmnFormId="+pkmnFormId+", pkmnEvolvesToId="+evolvesToId+", pkmnEvolvesToFormId="+evolvesToFormId+"}";
    }

    public static final class EvoDataFinder
    {
        private EvoDataFinder() {}

        /**
         * Returns every evolution row whose family column equals pkmnFamily, sorted by
         * display_order. The reader appends into result while query runs, and an empty list means
         * no rows matched.
         */
        public final ArrayList<EvoData> findByFamily(Context ctx, int pkmnFamily) {
            ArrayList<EvoData> result = new ArrayList<>();

            SqlTool mysql = new SqlTool(ctx, "pkmn_evo");

            final String selection = "family=" + pkmnFamily;
            final String sortOrder = "display_order";
            // Passing null as the column list requests all columns, which includes every column
            // the reader looks up by name.
            mysql.query(null, selection , sortOrder, null, new EvoDataCursorReader(result));

            return result;

        }
    }
}
