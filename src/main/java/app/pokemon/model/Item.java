/*
 * Models an item by id and localized name, with optional price, category, description and effect.
 * ItemFinder looks items up in the items table through SqlTool by id or by name fragment, or lists
 * those in a fixed set of categories. It hands the cursor to one of three readers, which fill a
 * shared reference or list. Lookups by name and by plain id use language 8. Outside the
 * constructors, only categoryId is ever assigned, through the static setCategoryId.
 */
package app.pokemon.model;

import android.content.Context;

import com.norrora.pocketdexter.tools.PkmnDatabaseHelper;
import com.norrora.pocketdexter.tools.SqlTool;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

public final class Item {
  /**
   * The only instance, since ItemFinder's constructor is private.
   */
  public static final ItemFinder Companion = new ItemFinder();
  private final int itemId;

  private String name;
    private String description;

    private String effect;
    private final int cost;
    private final int sellPrice;
    private int categoryId;

  /**
   * Reached through the static field Companion; named apart from it so Kotlin callers see the field.
   */
  public static final class ItemFinder {
      private ItemFinder() {
      }

      /**
       * Returns the first row whose language-8 name contains name, in the order set by the third
       * query argument, here that name column, or null when nothing matches. Only double quotes
       * are escaped, so % and _ in name still act as LIKE wildcards, and SQLite's LIKE ignores
       * ASCII case.
       */
      public final Item findItemByName(Context context, String name) {
          Ref.ObjectRef<Item> result = new Ref.ObjectRef<>();
          result.element = null;
          SqlTool sqlTool = new SqlTool(context, "items");
          String languageName = PkmnDatabaseHelper.languageName(8);
          String str = languageName + " LIKE \"%" + name.replace("\"", "\"\"") + "%\"";
          String[] strArr = new String[]{"_id", languageName};
          sqlTool.query(strArr, str, languageName, null, new ItemByNameReader(result, sqlTool, languageName));
          return result.element;
      }

      public final Item getItemById(Context context, int itemId) {
          return getItemByIdInLanguage(context, itemId, 8);
      }

      public final Item getItemByIdInLanguage(Context context, int itemId, int lang) {
          // Id 0 never reaches the database and yields a placeholder Item named "item".
          if (itemId == 0) {
              return new Item(0, "item");
          }
          Ref.ObjectRef<Item> result = new Ref.ObjectRef<>();
          result.element = null;
          SqlTool sqlTool = new SqlTool(context, "items");
          String languageName = PkmnDatabaseHelper.languageName(lang);
          String str = "_id=" + itemId;
          String[] strArr = new String[]{"_id", languageName};
          sqlTool.query(strArr, str, languageName, null, new ItemByIdReader(result, sqlTool, languageName));
          // null when no row has this id.
          return result.element;
      }

      public final ArrayList<Item> listItemsInCategories(Context context, int lang) {
          SqlTool sqlTool = new SqlTool(context, "items");
          String languageName = PkmnDatabaseHelper.languageName(lang);
          String orderBy = "category_id, " + languageName;
          // Keeps categories 0, 2 to 7, 12 to 19, 36 and 42 to 44. Rows come sorted by category,
          // then by name in the chosen language.
          String selection = "category_id" + "=0 OR " + "category_id" + " BETWEEN 2 AND 7 OR " + "category_id" + " BETWEEN 12 AND 19 OR " + "category_id" + "=36 OR " + "category_id" + " BETWEEN 42 AND 44";
          ArrayList<Item> arrayList = new ArrayList<>();
          // This reader gets column names rather than the SqlTool and reads the cursor directly.
          sqlTool.query(new String[]{"_id", "category_id", languageName}, selection, orderBy, null, new ItemListReader("category_id", languageName, arrayList));
          return arrayList;
      }
  }

  /**
   * The name is empty and description and effect stay null, as in the one-argument constructor;
   * only the seven-argument constructor sets them.
   */
  public Item() {
      this(0);
  }

  public Item(int itemId) {
      this.name = "";
      this.itemId = itemId;
      this.cost = 0;
      this.categoryId = 0;
      this.sellPrice = 0;
  }

  public Item(int itemId, String name) {
      Intrinsics.checkParameterIsNotNull(name, "name");
      this.name = "";
      this.itemId = itemId;
      this.name = name;
      this.cost = 0;
      this.categoryId = 0;
      this.sellPrice = 0;
  }

    /**
     * The only constructor that sets cost, sellPrice, description and effect; the others leave the
     * numbers at 0.
     */
    public Item(int itemId, String name, int cost, int categoryId, int sellPrice, String description, String effect) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(effect, "effect");
        {
            this.name = "";
            this.itemId = itemId;
            this.name = name;
            this.description = description;
            this.effect = effect;
            this.cost = cost;
            this.categoryId = categoryId;
            this.sellPrice = sellPrice;
        }
    }

    /**
     * Static so that ItemListReader can set the category after building an Item with the
     * two-argument constructor.
     */
    public static final void setCategoryId(Item item, int categoryId) {
        item.categoryId = categoryId;
    }

    public final int getSellPrice() {
        return this.sellPrice;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEffect() {
        return this.effect;
    }

    public final int getCost() {
        return this.cost;
    }

    public final int getItemId() {
        return this.itemId;
    }

    public final String getName() {
        return this.name;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    @Override
    public String toString() {
        // Shows only the id, not the name.
        return "ItemData{itemId=" + this.itemId + '}';
    }
}
