/*
 * Holds the state shared by detail tool fragments: the bound pokemon, a layout mode, a value
 * listener and a flag for whether the view exists. onViewCreated sets the flag, and onDestroyView
 * clears it before asking the subclass to drop its view cache, so isViewReady is true only between
 * those two callbacks.
 */
package app.pokemon.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.pokemon.model.PokemonData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseToolFragment extends Fragment {
  /**
   * A plain int that subclasses set; EvIvFragment stores 1 for IV input and 2 for EV input.
   */
  private int layoutMode;
  private OnValueSelectedListener listener;
  private PokemonData pokemon;
  private boolean viewReady;

  /**
   * Subclasses drop their cached view lookups here. onDestroyView calls it.
   */
  public abstract void clearFindViewByIdCache();

  public OnValueSelectedListener getListener() {
    return this.listener;
  }

  public PokemonData getPokemon() {
    return this.pokemon;
  }

  public int getLayoutMode() {
    return this.layoutMode;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setViewReady(true);
  }

  public boolean isViewReady() {
    return viewReady;
  }

  /**
   * Empty by default; subclasses override it to react to a named option change.
   */
  public void onOptionChanged(String name, Object value) {
  }

  public void setListener(OnValueSelectedListener onValueSelectedListener) {
    this.listener = onValueSelectedListener;
  }

  /**
   * Wraps a Kotlin function in an IntCallbackListener so callers can pass a lambda; it replaces
   * any listener set before.
   */
  public final void setIntListener(Function1<? super Integer, Unit> a) {
    setListener(new IntCallbackListener(a));
  }

  public void setViewReady(boolean viewReady) {
    this.viewReady = viewReady;
  }

  public void setPokemon(PokemonData pkmn) {
    this.pokemon = pkmn;
  }

  public void setLayoutMode(int layoutMode) {
    this.layoutMode = layoutMode;
  }

  public abstract void bindPokemon(Context ctx, PokemonData pkmn);

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    setViewReady(false);
    clearFindViewByIdCache();
  }

  public interface OnValueSelectedListener {
    void onValueSelected(int value);
  }
}
