/*
 * Builds a list of PokemonInfo on a worker thread and hands it to a PokemonListener. Mode 0 comes
 * from the public constructor and turns the parameters flag sets into SQL selection, order and
 * column strings; modes 2, 3 and 4 come from LoaderFactory and use filterId alone. run() picks
 * loadData, which makes one filtered query on pkmn_data, or, for mode 4, loadMoves, which gathers
 * ids from pkmn_moves and then queries pkmn_data once per id. The row callbacks append to one
 * shared list, which may be sorted by name before the listener gets it.
 */
package com.norrora.pocketdexter.tools;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.pokemon.model.PokemonInfo;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * Responsible for loading a list of pokemon based on some parameters (list mode, search preferences, sort, etc)
 * Processes the pokemon database parsing the request parameters and return the filtered list to the caller
 * Result is returned through the listener passed to the loader.
 */
public final class PokemonListLoader extends Thread {
    /**
     * Shared factory for the id-filtered loaders; it holds no state.
     */
    public static final LoaderFactory FACTORY = new LoaderFactory();

    public interface PokemonListener {
        void onResult(int resultCode, ArrayList<PokemonInfo> filteredPkmn);
    }

    /**
     * Forwards the loader result to a function listener
     */
    public static final class ListenerAdapter implements PokemonListLoader.PokemonListener {
        final Function2 listener;

        ListenerAdapter(Function2 listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(int resultCode, ArrayList<PokemonInfo> filteredPkmn) {
            // The int result code is boxed with Integer.valueOf because Function2 takes objects;
            // the function's return value is discarded.
            this.listener.invoke(Integer.valueOf(resultCode), filteredPkmn);
        }
    }

    public static final class LoaderFactory {
        private LoaderFactory() {
        }

        /**
         * Mode 2 makes buildSelection match abilityId against ability1, ability2 and
         * ability_hidden.
         */
        public final PokemonListLoader createAbilityLoader(Context ctx, int abilityId, int language, Function2<? super Integer, ? super ArrayList<PokemonInfo>, Unit> listener) {
            return new PokemonListLoader(ctx, abilityId, language, 2, listener);
        }

        /**
         * Mode 3 matches eggId against egg1 or egg2.
         */
        public final PokemonListLoader createEggLoader(Context ctx, int eggId, int language, Function2<? super Integer, ? super ArrayList<PokemonInfo>, Unit> listener) {
            return new PokemonListLoader(ctx, eggId, language, 3, listener);
        }

        /**
         * Mode 4 sends run() to loadMoves, where catalogId is used as the move_id to look up in
         * pkmn_moves.
         */
        public final PokemonListLoader createCatalogLoader(Context ctx, int catalogId, int language, Function2<? super Integer, ? super ArrayList<PokemonInfo>, Unit> listener) {
            return new PokemonListLoader(ctx, catalogId, language, 4, listener);
        }
    }

    /**
     * A selection condition; conditions of the same group are joined with OR, groups with AND
     */
    private final class SelectionClause {
        private final String text;
        /**
         * Clauses with the same group are ORed only when they are added next to each other, so
         * buildSelection must append each group's clauses together. The one-argument constructor
         * uses -1, which only occurs in branches that add a single clause.
         */
        private final int group;

        public SelectionClause(int group, String selection) {
            this.text = selection;
            this.group = group;
        }

        public SelectionClause(String selection) {
            this.text = selection;
            this.group = -1;
        }

        public final int getGroup() {
            return this.group;
        }

        public final String getText() {
            return this.text;
        }
    }

    private final Context context;
    /**
     * Flag sets by position: 0 picks _id ranges, 1 initial letters, 2 types, 3 egg groups, 4
     * colors and 5 shapes. The last set's highest set index chooses the order column, and its
     * first array element chooses name sorting. Mode 0 needs at least six entries, since
     * buildSelection reads indexes 0 to 5.
     */
    private final ArrayList<FlagSet> parameters;
    private final int formFlag;
    /**
     * 0 for flag-set searches, 2 for ability, 3 for egg and 4 for move lookup; buildSelection also
     * has mode 1 branches keyed on formFlag.
     */
    private final int mode;
    private final int languageId;
    /**
     * Ability, egg or move id for modes 2 to 4; it is zero and unused in mode 0.
     */
    private final int filterId;
    private final PokemonListener listener;
    /**
     * Bit mask tested by hasFilter: bit 1 flips the sort direction in buildOrder, and bits 2, 4, 8
     * and 16 each stop one form_id exclusion in buildSelection.
     */
    private final int filterFlags;

    public PokemonListLoader(Context ctx, ArrayList<FlagSet> parameters, int filterFlags, int language, final PokemonListener listener) {
        this.context = ctx;
        this.languageId = language;
        this.parameters = parameters;
        this.filterFlags = filterFlags;
        this.mode = 0;
        this.formFlag = 0;
        this.filterId = 0;
        this.listener = listener;
    }

    /**
     * The int is stored in filterId and used as an ability, egg or catalog id depending on the
     * mode. Because parameters is empty, run() skips both the extended key and the name sort.
     */
    private PokemonListLoader(Context ctx, int parameter, int language, int mode, Function2<? super Integer, ? super ArrayList<PokemonInfo>, Unit> listener) {
        this.context = ctx;
        this.mode = mode;
        this.languageId = language;
        this.filterId = parameter;
        this.parameters = new ArrayList(0);
        this.formFlag = 0;
        this.filterFlags = 0;
        this.listener = new ListenerAdapter(listener);
    }

    /**
     * Builds the WHERE text from clauses in order: neighbours with the same group are joined with
     * OR inside one parenthesis, and a change of group closes it with ") AND (". The name argument
     * is the locale name column used by the letter filters. Returns "" when no clause is added.
     */
    private String buildSelection(String name) {
        ArrayList selectionArray = new ArrayList();
        StringBuilder selection = new StringBuilder();
        String key;
        SelectionClause obj;
        if (this.mode == 1 && this.formFlag == 256) {
            key = "form_id BETWEEN 256 AND 259";
            selectionArray.add(new SelectionClause(key));
        } else if (this.mode == 1 && this.formFlag == 512) {
            key = "form_id=512";
            selectionArray.add(new SelectionClause(key));
        } else if (this.mode == 2) {
            key = "(ability1=" + this.filterId + " OR ability2=" + this.filterId + " OR ability_hidden=" + this.filterId + ")";
            selectionArray.add(new SelectionClause(key));
        } else if (this.mode == 3) {
            key = "(egg1=" + this.filterId + " OR egg2=" + this.filterId + ")";
            selectionArray.add(new SelectionClause(key));
        } else {
            // Each set flag from 1 to 8 in the first flag set adds one _id range, all in group 0,
            // so a row passes if it falls in any chosen range.
            if (this.parameters.get(0).isSet(1)) {
                obj = new SelectionClause(0, "_id BETWEEN 1 AND 151");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(2)) {
                obj = new SelectionClause(0, "_id BETWEEN 152 AND 251");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(3)) {
                obj = new SelectionClause(0, "_id BETWEEN 252 AND 386");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(4)) {
                obj = new SelectionClause(0, "_id BETWEEN 387 AND 493");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(5)) {
                obj = new SelectionClause(0, "_id BETWEEN 494 AND 649");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(6)) {
                obj = new SelectionClause(0, "_id BETWEEN 650 AND 721");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(7)) {
                obj = new SelectionClause(0, "_id BETWEEN 722 AND 807");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(7)) {
                obj = new SelectionClause(0, "_id BETWEEN 722 AND 809");
                selectionArray.add(obj);
            }

            if (this.parameters.get(0).isSet(8)) {
                obj = new SelectionClause(0, "_id BETWEEN 810 AND 890");
                selectionArray.add(obj);
            }

            // Each initial-letter flag covers three consecutive letters starting at 'A'
            int i;
            // Index 0 is skipped. For flag 2, (i-1)*3 = 3, which gives 'D', 'E' and 'F', each
            // tested with LIKE on the name column.
            for (i = 1; i < this.parameters.get(1).toArray().length; ++i) {
                if (this.parameters.get(1).isSet(i)) {
                    char[] group1 = new char[3];
                    group1[0] = (char) ((i - 1) * 3 + 65);
                    group1[1] = (char) ((i - 1) * 3 + 66);
                    group1[2] = (char) ((i - 1) * 3 + 67);
                    key = "(" + name + " LIKE '" + group1[0] + "%' OR " + name + " LIKE '" + group1[1] + "%' OR " + name + " LIKE '" + group1[2] + "%')";
                    obj = new SelectionClause(1, key);
                    selectionArray.add(obj);
                }
            }

            for (i = 1; i < this.parameters.get(2).size(); ++i) {
                if (this.parameters.get(2).isSet(i)) {
                    // Flag index i stands for the stored value i - 1, so flag 1 selects type 0 in
                    // either type column; the egg, color and shape loops below use the same shift.
                    key = "(type1=" + (i - 1) + " OR type2=" + (i - 1) + ")";
                    obj = new SelectionClause(2, key);
                    selectionArray.add(obj);
                }
            }

            for (i = 1; i < this.parameters.get(3).size(); ++i) {
                if (this.parameters.get(3).isSet(i)) {
                    key = "(egg1=" + (i - 1) + " OR egg2=" + (i - 1) + ")";
                    obj = new SelectionClause(3, key);
                    selectionArray.add(obj);
                }
            }

            for (i = 1; i < this.parameters.get(4).size(); ++i) {
                if (this.parameters.get(4).isSet(i)) {
                    key = "color=" + (i - 1);
                    obj = new SelectionClause(4, key);
                    selectionArray.add(obj);
                }
            }

            for (i = 1; i < this.parameters.get(5).size(); ++i) {
                if (this.parameters.get(5).isSet(i)) {
                    key = "shape=" + (i - 1);
                    obj = new SelectionClause(5, key);
                    selectionArray.add(obj);
                }
            }

            // One clause: clauses of one group are ORed, so four "!=" clauses would keep every form.
            if (!this.hasFilter(2)) {
                selectionArray.add(new SelectionClause(6, "form_id NOT BETWEEN 256 AND 259"));
            }

            // Groups 6 to 9 each hold one clause, so each exclusion is ANDed on its own; when
            // hasFilter(4) is set, the form_id!=512 rule is dropped and those rows pass.
            if (!this.hasFilter(4)) {
                selectionArray.add(new SelectionClause(7, "form_id!=512"));
            }

            if (!this.hasFilter(8)) {
                selectionArray.add(new SelectionClause(8, "form_id!=513"));
            }

            if (!this.hasFilter(16)) {
                selectionArray.add(new SelectionClause(9, "form_id<=513"));
            }
        }

        if (selectionArray.size() == 0) {
            return "";
        } else {
            int group = ((SelectionClause) selectionArray.get(0)).getGroup();
            selection.append('(');
            selection.append(((SelectionClause) selectionArray.get(0)).getText());

            // Example: range flags 1 and 2 plus type flag 1 give (_id BETWEEN 1 AND 151 OR _id
            // BETWEEN 152 AND 251) AND ((type1=0 OR type2=0)), followed by the form clauses.
            for (int index = 1; index < selectionArray.size(); ++index) {
                int clause = ((SelectionClause) selectionArray.get(index)).getGroup();
                if (clause == group) {
                    selection.append(" OR ");
                    selection.append(((SelectionClause) selectionArray.get(index)).getText());
                } else {
                    group = clause;
                    selection.append(") AND (");
                    selection.append(((SelectionClause) selectionArray.get(index)).getText());
                }
            }

            selection.append(')');
            return selection.toString();
        }
    }

    /**
     * Picks the ORDER BY column from the highest set index of the last flag set, 1 to 10, and
     * falls back to _id. Modes other than 0 return "" early, which also avoids reading a last flag
     * set that their empty parameters list lacks.
     */
    private String buildOrder(String name) {
        String order;
        if (this.mode != 0) {
            order = "";
            return order;
        } else {
            int lastFieldIndex = this.parameters.get(this.parameters.size() - 1).lastSetIndex();
            switch (lastFieldIndex) {
                case 1:
                    order = name;
                    break;
                case 2:
                    order = "height";
                    break;
                case 3:
                    order = "weight";
                    break;
                case 4:
                    order = "hp";
                    break;
                case 5:
                    order = "attack";
                    break;
                case 6:
                    order = "defense";
                    break;
                case 7:
                    order = "attack_sp";
                    break;
                case 8:
                    order = "defense_sp";
                    break;
                case 9:
                    order = "speed";
                    break;
                case 10:
                    order = "total";
                    break;
                default:
                    order = "_id";
            }

            // Name and _id sort descending exactly when filter bit 1 is set, and the stat columns
            // exactly when it is clear. Example: index 4 with bit 1 clear gives "hp DESC"; index 1
            // with bit 1 clear gives the plain name column.
            if ((order.equals("_id") || order.equals(name)) == hasFilter(1)) {
                order = order + " DESC";
            }

            return order;
        }
    }

    /**
     * Returns _id, form_id and the locale column first, then the mode-specific columns. In mode 0
     * a filter column is added only when its flag set is empty, and the order column is appended
     * without " DESC". Example: mode 2 gives {_id, form_id, name column, ability1, ability2,
     * ability_hidden}.
     */
    private String[] buildColumns(String localeName, String order) {
        String[] result;
        ArrayList columnsArray = new ArrayList();
        switch (this.mode) {
            case 0:
                if (this.parameters.get(2).isEmpty()) {
                    columnsArray.add("type1");
                    columnsArray.add("type2");
                }

                if (this.parameters.get(3).isEmpty()) {
                    columnsArray.add("egg1");
                    columnsArray.add("egg2");
                }

                if (this.parameters.get(4).isEmpty()) {
                    columnsArray.add("color");
                }

                if (this.parameters.get(5).isEmpty()) {
                    columnsArray.add("shape");
                }

                order = order.replace(" DESC", "");
                columnsArray.add(order);
                break;
            case 1:
                break;
            case 2:
                columnsArray.add("ability1");
                columnsArray.add("ability2");
                columnsArray.add("ability_hidden");
                break;
            case 3:
                columnsArray.add("egg1");
                columnsArray.add("egg2");
        }

        // The three extra slots hold the fixed leading columns that the switch below fills.
        result = new String[columnsArray.size() + 3];

        for (int i = 0; i < result.length; ++i) {
            String column;
            switch (i) {
                case 0:
                    column = "_id";
                    break;
                case 1:
                    column = "form_id";
                    break;
                case 2:
                    column = localeName;
                    break;
                default:
                    column = (String) columnsArray.get(i - 3);
            }

            result[i] = column;
        }

        return result;
    }

    /**
     * The order string keeps " DESC" for the query, while the stripped columnName tells RowReader
     * which column holds the extended key.
     */
    private void loadData(ArrayList<PokemonInfo> results, final String localeColumn, final boolean extended) {
        final SqlTool tool = new SqlTool(this.context, "pkmn_data");
        String selection = this.buildSelection(localeColumn);
        String order = this.buildOrder(localeColumn);
        String[] columns = this.buildColumns(localeColumn, order);
        String columnName = order.replace(" DESC", "");
        tool.query(columns, selection, order, null, new RowReader(tool, localeColumn, extended, results, columnName));
    }

    /**
     * This runs in two passes. First it collects distinct _id values from pkmn_moves rows whose
     * move_id equals filterId, then it queries pkmn_data once per id. The Ref holders are shared
     * with the callbacks, so reassigning tool, where or columns changes what those callbacks read.
     */
    private void loadMoves(final ArrayList<PokemonInfo> results, final String localeColumn) {
        Ref.ObjectRef tool = new Ref.ObjectRef();
        tool.element = (new SqlTool(this.context, "pkmn_moves"));
        // The id query passes "_id" as its order, and the collector drops repeated ids while
        // keeping the order in which rows arrive.
        final ArrayList pkmnIds = new ArrayList();
        Ref.ObjectRef columns = new Ref.ObjectRef();
        columns.element = (new String[]{"_id", "move_id"});
        Ref.ObjectRef where = new Ref.ObjectRef();
        where.element = "move_id=" + this.filterId;
        ((SqlTool) tool.element).query((String[]) columns.element, (String) where.element, "_id", null, new PkmnIdCollector(tool, pkmnIds));
        // From here the holders serve the second pass: PokemonRowLoader rewrites where for each
        // id, and columns asks only for _id, form_id and the locale name.
        tool.element = (new SqlTool(this.context, "pkmn_data"));
        columns.element = (new String[]{"_id", "form_id", localeColumn});
        ((SqlTool) tool.element).withWritableDatabase(new PokemonRowLoader(pkmnIds, where, columns, tool, localeColumn, results));
    }

    private boolean hasFilter(int selector) {
        // True only if every bit of selector is set; with filterFlags 6, hasFilter(2) and
        // hasFilter(4) are true and hasFilter(8) is false.
        return (this.filterFlags & selector) == selector;
    }

    @Override
    public void run() {
        boolean includeExtendedColumn;
        // The extended key is read only in mode 0 when the last flag set's first element is false;
        // when that element is true the list is sorted by name instead, so the two never combine.
        includeExtendedColumn = this.mode == 0 && this.parameters.size() > 0 && !this.parameters.get(this.parameters.size() - 1).toArray()[0];
        String localeField = PkmnDatabaseHelper.languageName(this.languageId);
        ArrayList filteredPokemon = new ArrayList();
        if (this.mode == 4) {
            this.loadMoves(filteredPokemon, localeField);
        } else {
            this.loadData(filteredPokemon, localeField, includeExtendedColumn);
        }

        // Sorting in Java lets SortKeyComparator treat É and Œ as plain letters; the stable sort
        // reorders the list and keeps the database order only among equal names.
        if (this.parameters.size() > 0 && this.parameters.get(this.parameters.size() - 1).toArray()[0]) {
            Collections.sort(filteredPokemon, PokemonListLoader.SortKeyComparator.INSTANCE);
        }

        // The result code here is always -1, and the listener runs on whichever thread executes
        // run().
        this.listener.onResult(-1, filteredPokemon);
    }

    /**
     * Adds to the results every pokemon whose id is in the given id list
     */
    static final class PokemonRowLoader implements Function1<SqlTool.WritableDatabase, Unit> {
        final ArrayList pkmnIds;
        /**
         * Overwritten with "_id=<id>" before each query, so after loadEntries it holds the last
         * id's filter.
         */
        final Ref.ObjectRef whereHolder;
        final Ref.ObjectRef columnsHolder;
        /**
         * Read when the callback runs; it must already hold the pkmn_data tool when loadEntries
         * runs.
         */
        final Ref.ObjectRef toolHolder;
        final String localeColumn;
        final ArrayList results;

        PokemonRowLoader(ArrayList pkmnIds, Ref.ObjectRef whereHolder, Ref.ObjectRef columnsHolder, Ref.ObjectRef toolHolder, String localeColumn, ArrayList results) {
            this.pkmnIds = pkmnIds;
            this.whereHolder = whereHolder;
            this.columnsHolder = columnsHolder;
            this.toolHolder = toolHolder;
            this.localeColumn = localeColumn;
            this.results = results;
        }

        /**
         * Results are grouped by id in pkmnIds order, and within each id they are ordered by _id.
         */
        public final void loadEntries(SqlTool.WritableDatabase wd) {
            Iterator iterator = this.pkmnIds.iterator();

            while (iterator.hasNext()) {
                int id = ((Integer) iterator.next()).intValue();
                // Example: id 25 sets the filter to "_id=25", and the query below reads it through
                // the holder.
                this.whereHolder.element = "_id=" + id;
                final class EntryCollector implements Function1<Cursor, Unit> {
                    EntryCollector() {
                    }

                    @Override
                    public Unit invoke(Cursor cursor) {
                        while (cursor.moveToNext()) {
                            // Values come from the tool in the holder, not from the cursor
                            // argument, which is only used to advance through rows.
                            int id = ((SqlTool) PokemonRowLoader.this.toolHolder.element).getInt("_id");
                            int formId = ((SqlTool) PokemonRowLoader.this.toolHolder.element).getInt("form_id");
                            String name = ((SqlTool) PokemonRowLoader.this.toolHolder.element).getString(PokemonRowLoader.this.localeColumn);
                            PokemonRowLoader.this.results.add(new PokemonInfo(id, formId, name));
                        }

                        return Unit.INSTANCE;
                    }
                }

                // One query per id with "_id" as its order, so an id with several form_id rows
                // adds all of them.
                wd.query((String[]) this.columnsHolder.element, (String) this.whereHolder.element, "_id", null, new EntryCollector());
            }

        }

        @Override
        public Unit invoke(SqlTool.WritableDatabase wd) {
            loadEntries(wd);
            return Unit.INSTANCE;
        }
    }

    /**
     * Sorts pokemon by name, comparing 'É' as 'E' and 'Œ' as 'O'
     */
    static final class SortKeyComparator implements Comparator<PokemonInfo> {
        public static final SortKeyComparator INSTANCE = new SortKeyComparator();

        @Override
        public final int compare(PokemonInfo p1, PokemonInfo p2) {
            // Only É and Œ are replaced, and compareTo compares UTF-16 values case-sensitively; É
            // (U+00C9) would otherwise sort after Z, so "Éa" now sorts as "Ea", before "F".
            return p1.getName().replace('É', 'E').replace('Œ', 'O').compareTo(p2.getName().replace('É', 'E').replace('Œ', 'O'));
        }
    }

    /**
     * Collects the distinct ids read from the cursor
     */
    static final class PkmnIdCollector implements Function1<Cursor, Unit> {
        final Ref.ObjectRef tool;
        final ArrayList pkmnIds;

        PkmnIdCollector(Ref.ObjectRef tool, ArrayList pkmnIds) {
            this.tool = tool;
            this.pkmnIds = pkmnIds;
        }

        /**
         * Keeps the order in which ids are first seen and drops repeats; contains scans the list,
         * so the cost grows with the number of rows times the number of distinct ids.
         */
        public final void collectIds(Cursor cursor) {
            while (cursor.moveToNext()) {
                // Reads through the holder, so the holder must still point at the pkmn_moves tool
                // while this cursor is consumed.
                int id = ((SqlTool) this.tool.element).getInt("_id");
                if (!this.pkmnIds.contains(Integer.valueOf(id))) {
                    this.pkmnIds.add(Integer.valueOf(id));
                }
            }

        }

        @Override
        public Unit invoke(Cursor cursor) {
            collectIds(cursor);
            return Unit.INSTANCE;
        }
    }

    /**
     * Maps every row in the cursor to a PokemonInfo object populated with the row fields
     */
    static final class RowReader implements Function1<Cursor, Unit> {
        final SqlTool tool;
        final String localeColumn;
        final boolean extended;
        final ArrayList results;
        final String sortColumn;

        RowReader(SqlTool tool, String localeColumn, boolean extended, ArrayList results, String sortColumn) {
            this.tool = tool;
            this.localeColumn = localeColumn;
            this.extended = extended;
            this.results = results;
            this.sortColumn = sortColumn;
        }

        /**
         * Each row becomes a three-argument PokemonInfo or, when extended, the four-argument form
         * that also takes the int in sortColumn.
         */
        public final void readRows(Cursor cursor) {
            while (cursor.moveToNext()) {
                int id = this.tool.getInt("_id");
                int formId = this.tool.getInt("form_id");
                String name = this.tool.getString(this.localeColumn);
                PokemonInfo pkmn;
                if (!this.extended) {
                    pkmn = new PokemonInfo(id, formId, name);
                } else {
                    // Example: with order "hp DESC", sortColumn is "hp" and each row's hp value
                    // becomes the extended key; the column is there because buildColumns appends
                    // it.
                    int extendedKey = this.tool.getInt(this.sortColumn);
                    pkmn = new PokemonInfo(name, id, formId, extendedKey);
                }

                this.results.add(pkmn);
            }

        }

        @Override
        public Unit invoke(Cursor cursor) {
            readRows(cursor);
            return Unit.INSTANCE;
        }
    }
}
