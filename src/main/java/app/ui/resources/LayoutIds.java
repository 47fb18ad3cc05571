/*
 * Holds two fixed int layout ids as compile-time constants for lookups.
 */
package app.ui.resources;

public final class LayoutIds {
  public static final int firstLayoutId = 0x7f0b0003;

  public static final int secondLayoutId = 0x7f0b001a;
}
