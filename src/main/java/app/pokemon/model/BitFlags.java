/*
 * Turns one int bitmask into fifteen booleans, one for each power of two from 1 to 16384, and
 * keeps a second, unrelated int alongside them. Every value is decoded once in the constructor and
 * stored in a final field. An instance therefore never changes, and each getter just returns a
 * stored field.
 */
package app.pokemon.model;

// Splits the first constructor argument into single bit flags and keeps the second one as is.
public final class BitFlags {
  /**
   * Stored without any check and with no link to the bitmask, so any int is accepted.
   */
  private final int detail;
  private final boolean flag1;
  private final boolean flag2;
  private final boolean flag4;
  private final boolean flag8;
  private final boolean flag16;
  private final boolean flag32;
  private final boolean flag64;
  private final boolean flag128;
  private final boolean flag256;
  private final boolean flag512;
  private final boolean flag1024;
  private final boolean flag2048;
  private final boolean flag4096;
  private final boolean flag8192;
  private final boolean flag16384;

  public BitFlags(int flags, int detail) {
    // getDetail returns this second argument, not the value the boolean flags were split from.
    this.detail = detail;
    // For flags = 6 (binary 110), only flag2 and flag4 come out true. Bits above 16384, such as
    // 32768, and the sign bit are never read, while flags = -1 sets all fifteen to true.
    this.flag1 = hasBit(flags, 1);
    this.flag2 = hasBit(flags, 2);
    this.flag4 = hasBit(flags, 4);
    this.flag8 = hasBit(flags, 8);
    this.flag16 = hasBit(flags, 16);
    this.flag32 = hasBit(flags, 32);
    this.flag64 = hasBit(flags, 64);
    this.flag128 = hasBit(flags, 128);
    this.flag256 = hasBit(flags, 256);
    this.flag512 = hasBit(flags, 512);
    this.flag1024 = hasBit(flags, 1024);
    this.flag2048 = hasBit(flags, 2048);
    this.flag4096 = hasBit(flags, 4096);
    this.flag8192 = hasBit(flags, 8192);
    this.flag16384 = hasBit(flags, 16384);
  }

  /**
   * Each value passed in has exactly one bit set, so the test is true whenever that bit is set in
   * flags, whatever the other bits hold.
   */
  private final boolean hasBit(int flags, int value) {
    return (flags & value) == value;
  }

  public final boolean isFlag4096() {
    return flag4096;
  }

  public final boolean isFlag8192() {
    return flag8192;
  }

  public final int getDetail() {
    return detail;
  }

  public final boolean isFlag8() {
    return flag8;
  }

  public final boolean isFlag1024() {
    return flag1024;
  }

  public final boolean isFlag128() {
    return flag128;
  }

  public final boolean isFlag512() {
    return flag512;
  }

  public final boolean isFlag16() {
    return flag16;
  }

  public final boolean isFlag1() {
    return flag1;
  }

  public final boolean isFlag2048() {
    return flag2048;
  }

  public final boolean isFlag256() {
    return flag256;
  }

  public final boolean isFlag64() {
    return flag64;
  }

  public final boolean isFlag16384() {
    return flag16384;
  }

  public final boolean isFlag2() {
    return flag2;
  }

  public final boolean isFlag32() {
    return flag32;
  }

  public final boolean isFlag4() {
    return flag4;
  }
}
