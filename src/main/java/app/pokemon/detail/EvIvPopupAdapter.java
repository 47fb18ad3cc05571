/*
 * Serves a fixed array of already inflated rows to a list, as the EV/IV results dialog uses it.
 * convertView is ignored and each position returns its own view, so count must not exceed the
 * array length.
 */
package app.pokemon.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class EvIvPopupAdapter extends BaseAdapter {
  private final int count;
  private final View[] views;

  @Override
  public Void getItem(int position) {
    return null;
  }

  @Override
  public int getCount() {
    return this.count;
  }

  @Override
  public long getItemId(int position) {
    return 0L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return this.views[position];
  }

  EvIvPopupAdapter(int count, View[] views) {
    this.count = count;
    this.views = views;
  }
}
