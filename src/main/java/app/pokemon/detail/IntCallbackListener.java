/*
 * Adapts a Kotlin one-argument function to OnValueSelectedListener, passing each selected int to
 * it and ignoring its return value.
 */
package app.pokemon.detail;

import kotlin.jvm.functions.Function1;

public final class IntCallbackListener implements BaseToolFragment.OnValueSelectedListener {
  private final Function1 callback;

  @Override
  public void onValueSelected(int value) {
    this.callback.invoke(value);
  }

  IntCallbackListener(Function1 callback) {
    this.callback = callback;
  }
}
