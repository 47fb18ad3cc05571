/*
 * Holds a Pokémon's identity: national id, form id, alternate form, sub-form, and a name split
 * into main part and suffix. Each constructor splits its name string on '|', and the Context
 * variant first looks up the localized name in the "pkmn_data" database for the given id, form and
 * language. getDisplayName wraps the name in a form-specific string resource for certain form ids,
 * and getUniqueId packs national id and form id into one int. Parceling writes the six fields in a
 * fixed order that the private Parcel constructor reads back in the same order.
 */
package app.pokemon.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public class PokemonInfo implements Parcelable {

    private final int nationalId;
    private final int altFormId;
    private final int formId;
    private final int subForm;
    /**
     * The text before the first '|'; suffix holds the text between the first and second '|', or ""
     * when there is none. "A|B" gives "A" and "B", "A" gives "A" and "", and "A|B|C" drops "C".
     */
    private final String name;
    private final String suffix;

    public PokemonInfo(int nationalId, int formId, String name) {
        this.nationalId = nationalId;
        altFormId = 0;
        this.formId = formId;
        subForm = 0;
        this.name = firstWord(name);
        suffix = secondWord(name);
    }

    public PokemonInfo(int nationalId, int altFormId, int formId, String name) {
        this.nationalId = nationalId;
        this.altFormId = altFormId;
        this.formId = formId;
        subForm = 0;
        this.name = firstWord(name);
        suffix = secondWord(name);
    }

    /**
     * Takes the name first so that this overload differs from the (int, int, int, String) one; it
     * is the only constructor that sets subForm.
     */
    public PokemonInfo(String name, int nationalId, int formId, int subForm) {
        this.nationalId = nationalId;
        altFormId = 0;

        this.formId = formId;
        this.subForm = subForm;

        this.name = firstWord(name);
        suffix = secondWord(name);
    }

    public PokemonInfo(Context context, int nationalId, int form, int languageId) {
        this.nationalId = nationalId;
        altFormId = 0;
        this.formId = form;
        subForm = 0;

        // The lambda can't assign a local variable, so the result is carried out through this
        // mutable holder.
        Ref.ObjectRef<String> nameRef = new Ref.ObjectRef<>();
        nameRef.element = null;
        final SqlTool db = new SqlTool(context, "pkmn_data");
        final String where = "_id=" + nationalId + " AND form_id=" + form;
        final String column = PkmnDatabaseHelper.languageName(languageId);
        final String[] columns = new String[]{"_id", "form_id", column};
        // Reads the localized name from the first matching row, if any
        db.query(columns, where, null, null,
                cursor -> {
                    if (cursor.moveToFirst())
                        nameRef.element = db.getString(column);

                    return Unit.INSTANCE;
                }
        );

        // When no row matched, name and suffix stay empty and hasName returns false.
        name = nameRef.element != null ?
                firstWord(nameRef.element) :
                "";
        suffix = nameRef.element != null ?
                secondWord(nameRef.element) :
                "";
    }

    private String secondWord(String name) {
        // A limit of 0 means no limit, and splitting "" yields a single empty element, so
        // firstWord's get(0) always has an element.
        List<String> parts = StringsKt.split(name, new char[]{'|'}, false, 0);
        return parts.size() > 1 ? parts.get(1) : "";
    }

    private String firstWord(String name) {
        return StringsKt.split(name, new char[]{'|'}, false, 0).get(0);
    }

    public int getFormId() {
        return formId;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDisplayName(Context context) {
        String string;
        // Form ids with a decorated display name
        switch (formId) {
            case 512:
                string = context.getString(R.string.pkmn_alolan, name);
                return string;

            case 513:
                string = context.getString(R.string.pkmn_galar, name);
                return string;

            case 256:
                string = context.getString(R.string.pkmn_mega, name);
                return string;

            case 257:
                string = context.getString(R.string.pkmn_mega_x, name);
                return string;

            case 258:
                string = context.getString(R.string.pkmn_mega_y, name);
                return string;

            // Both form ids use the same display string.
            case 768:
            case 769:
                string = context.getString(R.string.pkmn_gmax, name);
                return string;

            case 259:
                string = context.getString(R.string.pkmn_primal, name);
                return string;

            default:
                return name;
        }
    }

    public String getName() {
        return name;
    }

    public int getNationalId() {
        return nationalId;
    }

    // National id in the low bits, form id shifted into the upper 16 bits
    public int getUniqueId() {
        // For national id 25 and form id 512 this is 25 + (512 << 16) = 25 + 33554432 = 33554457;
        // distinct pairs stay distinct only while the national id is below 65536.
        return nationalId + (formId << 16);
    }

    public int getAltFormId() {
        return altFormId;
    }

    public int getSubForm() {
        return subForm;
    }

    public boolean hasName() {
        return !name.equals("");
    }

    @Override
    public String toString() {
        // Leaves out altFormId, subForm and suffix.
        return "{nationalId = " + nationalId +
                ", formId = " + formId +
                ", name = '" + name + "}";
    }

    /**
     * The reads must mirror the write order in writeToParcel; null strings become "" so name and
     * suffix are never null.
     */
    private PokemonInfo(Parcel in) {
        nationalId = in.readInt();
        altFormId = in.readInt();
        formId = in.readInt();
        subForm = in.readInt();
        String tempName = in.readString();
        name = tempName != null ?
                tempName :
                "";
        String tempSuffix = in.readString();
        suffix = tempSuffix != null ?
                tempSuffix :
                "";
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds instances from a Parcel.
     */
    public static final PokemonInfoCreator CREATOR = new PokemonInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nationalId);
        dest.writeInt(altFormId);
        dest.writeInt(formId);
        dest.writeInt(subForm);
        dest.writeString(name);
        dest.writeString(suffix);
    }

    public static final class PokemonInfoCreator implements Parcelable.Creator<PokemonInfo> {

        private PokemonInfoCreator() {
        }

        @Override
        public PokemonInfo createFromParcel(Parcel in) {
            return new PokemonInfo(in);
        }

        @Override
        public PokemonInfo[] newArray(int size) {
            return new PokemonInfo[size];
        }
    }
}
