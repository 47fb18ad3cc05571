/*
 * Query callback for listItemsInCategories. It reads the cursor directly and appends one Item per
 * row, with id, localized name and category, to the caller's list.
 */
package app.pokemon.model;

import android.database.Cursor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

final class ItemListReader extends Lambda implements Function1 {
  final String categoryColumn;
  final String languageColumn;
  final ArrayList items;

  ItemListReader(String categoryColumn, String languageColumn, ArrayList items) {
    super(1);
    this.categoryColumn = categoryColumn;
    this.languageColumn = languageColumn;
    this.items = items;
  }

  @Override
  public Object invoke(Object cursor) {
    readItems((Cursor) cursor);
    return Unit.INSTANCE;
  }

  public final void readItems(Cursor cursor) {
    // Column positions are looked up once, before the loop; Android returns -1 for a column the
    // cursor lacks.
    int id = cursor.getColumnIndex("_id");
    int category = cursor.getColumnIndex(categoryColumn);
    int lang = cursor.getColumnIndex(languageColumn);
    // moveToNext walks every remaining row, so an empty result leaves the list untouched.
    while (cursor.moveToNext()) {
      int eachid = cursor.getInt(id);
      String name = cursor.getString(lang);
      Item it = new Item(eachid, name);
      Item.setCategoryId(it, cursor.getInt(category));
      items.add(it);
    }
  }
}
