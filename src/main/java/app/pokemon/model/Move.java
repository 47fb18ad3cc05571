/*
 * Holds one move's stats and learn details, and builds Move objects from the "moves" table through
 * the shared MoveQuery instance. Each query method opens a SqlTool on a table and runs a selection
 * built from an id or a name. Matching rows become Move objects inside a cursor callback, and the
 * results leave the callback through a Ref holder or an outer list. findSameTypeMoves also maps
 * each row's power onto a fixed scale with estimatePower or estimateZMovePower. Callers append
 * learn details with addLearnDetail, and the getLast* accessors read the most recently added one.
 */
package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Ref;

/**
 * Pokémon move
 */
public final class Move {

    /**
     * Shared entry point for the lookups; MoveQuery's constructor is private, so this is the only
     * instance.
     */
    public static final MoveQuery query = new MoveQuery();

    /**
     * zMove holds the raw column value; findSameTypeMoves treats exactly 1 as a Z-move and any
     * other value as a regular move.
     */
    private int id, type, power, powerPoint, accuracy, contest, classId, zMove;
    private String name;
    private boolean competitive;
    private final ArrayList<LearnDetail> learnDetails = new ArrayList<>();

    /**
     * name starts empty rather than null, so getName and toString work on a Move built from an id
     * alone.
     */
    public Move() {
        name = "";
    }

    public Move(int id) {
        this();
        this.id = id;
    }

    public Move(int id, String name) {
        this(id);
        this.name = name;
    }

    public Move(int id, String name, int type) {
        this(id);
        this.name = name;
        this.type = type;
    }

    /**
     * Used only by findSameTypeMoves: power is the already rescaled value, not the column value,
     * and only type and class are read through tool, so PP, accuracy, contest and zMove stay 0.
     */
    private Move(int id, String name, int power, SqlTool tool) {
        this(id, name);
        this.power = power;
        type = tool.getInt("type");
        classId = tool.getInt("class");
    }

    /**
     * Reads every stat column through tool; the caller supplies the name because its column
     * depends on the language.
     */
    public Move(int id, String name, SqlTool tool) {
        this(id, name);

        this.type = tool.getInt("type");
        this.classId = tool.getInt("class");
        this.powerPoint = tool.getInt("power_point");
        this.power = tool.getInt("power");
        this.accuracy = tool.getInt("accuracy");
        this.contest = tool.getInt("contest");
        tool.getInt("generation"); // unused
        // Only a stored value of exactly 1 counts as competitive; 0 or any other number gives
        // false.
        this.competitive = 1 == tool.getInt("competitive");
        this.zMove = tool.getInt("z_move");
    }

    /**
     * Details keep insertion order, which getLastLearnMethod and getLastLearnLevel rely on.
     */
    public void addLearnDetail(int game, int method, int level) {
        learnDetails.add(new LearnDetail(game, method, level));
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getZMove() {
        return zMove;
    }

    public boolean isCompetitive() {
        return competitive;
    }

    public int getContest() {
        return contest;
    }

    public int getClassId() {
        return classId;
    }

    public String getDescription(Context context) {
        // The Ref holder lets the lambda hand back the text; it stays null when no description row
        // has this id.
        final Ref.ObjectRef<String> result = new Ref.ObjectRef<>();
        result.element = null;

        final SqlTool tool = new SqlTool(context, "moves_desc");
        final String column = PkmnDatabaseHelper.descriptionColumn(8);
        final String selection = "_id=" + id;
        tool.query(new String[]{column}, selection, null, null, cursor -> {

            if (cursor.moveToFirst())
                result.element = cursor.getString(cursor.getColumnIndex(column));
            return Unit.INSTANCE;
        });

        return result.element;
    }

    /**
     * Precondition: at least one learn detail was added; on an empty list get(-1) throws
     * IndexOutOfBoundsException, and the same holds for getLastLearnLevel.
     */
    public int getLastLearnMethod() {
        return learnDetails.get(learnDetails.size() - 1).getMethod();
    }

    public int getLastLearnLevel() {
        return learnDetails.get(learnDetails.size() - 1).getLevel();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    public int getPowerPoint() {
        return powerPoint;
    }

    public int getType() {
        return type;
    }

    public static final class MoveQuery {

        private MoveQuery() { }

        public ArrayList<Move> findSameTypeMoves(Context context, Move move, int language) {
            final ArrayList<Move> list = new ArrayList<>();

            final SqlTool tool = new SqlTool(context, "moves");
            final String column = PkmnDatabaseHelper.languageName(language);
            // Selects moves of the same type with class 1 or 2 and z_move 0, so the reference move
            // itself can appear in the results.
            tool.query(null, "type=" + move.getType() +
                    " AND (class=1 OR class=2) AND z_move=0", column, null, cursor -> {
                final int powerColumn = cursor.getColumnIndex("power");
                final int idColumn = cursor.getColumnIndex("_id");
                final int localeColumn = cursor.getColumnIndex(column);

                while (cursor.moveToNext()) {
                    int power = cursor.getInt(powerColumn);
                    // The scale is picked by the reference move's Z flag, not by the row's, so
                    // every row in one call gets the same kind of conversion.
                    if (move.getZMove() != 1)
                        power = calculatePower(query, power, move.getType());
                    else
                        power = MoveQuery.calculateZMovePower(query, power);

                    list.add(new Move(cursor.getInt(idColumn), cursor.getString(localeColumn),
                            power, tool));
                }
                return Unit.INSTANCE;
            });

            return list;
        }

        public static int calculatePower(MoveQuery moveQuery, int power, int type) {
            return moveQuery.estimatePower(power, type);
        }

        private int estimatePower(int power, int type) {
            // Ranges share endpoints and the first matching branch wins, so a power of 40 gives 70
            // here, not 75. Example: type 3 with power 85 falls in the 70..100 branch and returns
            // 90, while any other type returns 130. A negative power or one above 140 skips every
            // branch: types 1 and 3 return 100, other types return 150.
            if (type == 1 | type == 3) {

                if (power >= 0 && 40 >= power) {

                    return 70;
                } else if (40 <= power && 50 >= power) {

                    return 75;
                } else if (50 <= power && 60 >= power) {

                    return 80;
                } else if (60 <= power && 70 >= power) {

                    return 85;
                } else if (70 <= power && 100 >= power) {

                    return 90;
                } else if (100 <= power && 140 >= power) {

                    return 95;
                }

                return 100;
            } else {
                if (power >= 0 && 40 >= power) {

                    return 90;
                } else if (40 <= power && 50 >= power) {

                    return 100;
                } else if (50 <= power && 60 >= power) {

                    return 110;
                } else if (60 <= power && 70 >= power) {

                    return 120;
                } else if (70 <= power && 100 >= power) {

                    return 130;
                } else if (100 <= power && 140 >= power) {

                    return 140;
                }
            }

            return 150;
        }

        public static int calculateZMovePower(MoveQuery moveQuery, int power) {
            return moveQuery.estimateZMovePower(power);
        }

        private int estimateZMovePower(int power) {
            // Same first-match rule: 55 gives 100 and 95 gives 180. Some upper bounds are
            // exclusive, so 110 gives 185 and 125 gives 190 through the inclusive 120..125 branch.
            // Negative values and 140 or more return 200.
            if (power >= 0 && 55 >= power)
                return 100;
            else if (55 <= power && 65 >= power)
                return 120;
            else if (65 <= power && 75 >= power)
                return 140;
            else if (75 <= power && 85 >= power)
                return 160;
            else if (85 <= power && 95 >= power)
                return 175;
            else if (95 <= power && 110 > power)
                return 180;
            else if (110 <= power && 120 > power)
                return 185;
            else if (120 <= power && 125 >= power)
                return 190;
            else if (125 <= power && 140 > power)
                return 195;

            return 200;
        }

        /**
         * Returns the full move for one id, or null when no row has that id; the name comes from
         * the language-specific column.
         */
        public Move findById(Context context, int id, int language) {
            final Ref.ObjectRef<Move> result = new Ref.ObjectRef<>();
            result.element = null;

            final SqlTool tool = new SqlTool(context, "moves");
            final String column = PkmnDatabaseHelper.languageName(language);
            tool.query(null, "_id=" + id, null, null, cursor -> {

                if (cursor.moveToFirst()) {
                    result.element = new Move(id, cursor.getString(cursor.getColumnIndex(column)), tool);
                }
                return Unit.INSTANCE;
            });

            return result.element;
        }

        /**
         * Queries the information for the given {@code moveIds}.
         *
         * @param context API hook
         * @param moveIds move indexes
         * @param language localization
         * @return information about all the moves
         */
        public ArrayList<Move> findByIds(Context context, int[] moveIds, int language) {
            // One query runs per id inside a single withWritableDatabase call. Ids with no row are
            // skipped, so the list can be shorter than moveIds; duplicate ids give duplicate
            // entries, and order follows the input.
            final ArrayList<Move> list = new ArrayList<>(moveIds.length);
            final SqlTool tool = new SqlTool(context, "moves");
            final String language_ = PkmnDatabaseHelper.languageName(language);
            tool.withWritableDatabase(wd -> {

                for (int moveId : moveIds) {
                    wd.query(null, "_id=" + moveId, null, null,
                            cursor -> {

                                if (cursor.moveToFirst()) {
                                    // The name and stats are read through tool rather than through
                                    // the cursor passed to this callback.
                                    final String name = tool.getString(language_);
                                    list.add(new Move(moveId, name, tool));
                                }
                                return Unit.INSTANCE;
                            });
                }
                return Unit.INSTANCE;
            });

            return list;
        }

        /**
         * Loads only the id and the localized name; every stat stays at its default of 0.
         */
        public Move findByIdWithColumn(Context context, int id, int language) {
            final Ref.ObjectRef<Move> result = new Ref.ObjectRef<>();
            result.element = null;

            final SqlTool tool = new SqlTool(context, "moves");
            final String column = PkmnDatabaseHelper.languageName(language);
            final String selection = "_id=" + id;
            tool.query(new String[]{"_id", column}, selection, null, null, cursor -> {

                if (cursor.moveToFirst()) {
                    result.element = new Move(id, cursor.getString(cursor.getColumnIndex(column)));
                }
                return Unit.INSTANCE;
            });

            return result.element;
        }

        public Move findByEnglishName(Context context, String moveName) {
            final Ref.ObjectRef<Move> result = new Ref.ObjectRef<>();
            result.element = null;

            final SqlTool tool = new SqlTool(context, "moves");
            // double quotes are doubled so the name stays inside the quoted pattern
            final String selection = "english LIKE \"%" + moveName.replace("\"", "\"\"") + "%\"";
            // With % on both sides, LIKE matches the text anywhere in the english column, and only
            // the first row is used, so a partial name returns whichever match the cursor yields
            // first.
            tool.query(new String[]{"_id", "english"},
                    selection, null, null, cursor -> {

                        if (cursor.moveToFirst()) {
                            final int id = tool.getInt("_id");

                            result.element = new Move(id, tool.getString("english"));
                        }
                        return Unit.INSTANCE;
                    });

            return result.element;
        }

        /**
         * Loads the id, the localized name and the type only; the other stats stay 0.
         */
        public Move findByIdWithType(Context context, int id, int language) {
            final Ref.ObjectRef<Move> result = new Ref.ObjectRef<>();
            result.element = null;

            final SqlTool tool = new SqlTool(context, "moves");
            final String lang = PkmnDatabaseHelper.languageName(language);
            tool.query(new String[]{"_id", lang, "type"},
                    "_id=" + id, null, null, cursor -> {

                        if (cursor.moveToFirst()) {
                            final String name = cursor.getString(cursor.getColumnIndex(lang));
                            final int type = cursor.getInt(
                                    cursor.getColumnIndex("type"));

                            result.element = new Move(id, name, type);
                        }
                        return Unit.INSTANCE;
                    });

            return result.element;
        }

        /**
         * No selection is given, so a full Move is built for every row of the table.
         */
        public ArrayList<Move> findAllLocalized(Context context, int language) {
            final SqlTool tool = new SqlTool(context, "moves");
            final String column = PkmnDatabaseHelper.languageName(language);
            final ArrayList<Move> list = new ArrayList<>();
            tool.query(null, null, column, null, cursor -> {
                final int idColumn = cursor.getColumnIndex("_id");
                final int localeColumn = cursor.getColumnIndex(column);

                while (cursor.moveToNext()) {
                    list.add(new Move(cursor.getInt(idColumn), cursor.getString(localeColumn), tool));
                }
                return Unit.INSTANCE;
            });

            return list;
        }
    }

    /**
     * For example, a move named X with id 5 formats as "X : 5".
     */
    public String toString() {
        return name + " : " + id;
    }

    /**
     * Immutable record of one way a move is learned, holding the game, method and level ids
     * exactly as passed in.
     */
    public static final class LearnDetail {
        private final int game, method, level;

        /**
         * Construct a new learn detail
         *
         * @param game id of the game
         * @param method learn method id
         * @param level learn level
         */
        public LearnDetail(int game, int method, int level) {
            this.game = game;
            this.method = method;
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public int getMethod() {
            return method;
        }

        public String toString() {
            return "LearnDetail game=" + game + ", method=" + method + ", level=" + level;
        }
    }
}
