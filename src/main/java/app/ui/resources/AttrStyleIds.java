/*
 * Declares fixed tables of int attribute ids, each paired with named positions into it, and has no
 * methods or runtime logic. A reader takes one styleableN array and uses a styleableNIndexK
 * constant as a position in that array, or in any result laid out in that array's order. An array
 * and its index fields are linked only by their shared name prefix and by position. Editing an
 * array without updating its fields therefore shifts what each field selects. Several ids appear
 * in more than one array at different positions, so a position is only meaningful for its own
 * array.
 */
package app.ui.resources;

/**
 * The IDs of styleable attributes.
 *
 * <p>Each {@code styleableN} array lists attribute resource ids; the matching
 * {@code styleableNIndexK} fields give the position of an attribute in that array.
 */
public final class AttrStyleIds {
  /**
   * Eight entries at positions 0 through 7, each with its own field. The value 2130968875 sits at
   * position 3 here, at 1 in styleable4, 4 in styleable11, 9 in styleable16, 3 in styleable24 and
   * 6 in styleable28. This is why an index constant must only be used with the array it is named
   * after.
   */
  public static final int[] styleable1 = {
    16842964, 16843919, 16844096, 2130968875, 2130968895, 2130969121, 2130969122, 2130969377
  };

  /**
   * Each index field holds, written in hex, the number that ends its name. Every one is a
   * compile-time constant, so Java copies its value into the classes that read it; a changed value
   * only reaches those classes once they are recompiled.
   */
  public static final int styleable1Index0 = 0x0;

  public static final int styleable1Index1 = 0x1;

  public static final int styleable1Index2 = 0x2;

  public static final int styleable1Index3 = 0x3;

  public static final int styleable1Index4 = 0x4;

  public static final int styleable1Index5 = 0x5;

  public static final int styleable1Index6 = 0x6;

  /**
   * Position 7 holds 2130969377, the last entry, so 7 is the largest valid index into this
   * eight-element array.
   */
  public static final int styleable1Index7 = 0x7;

  /**
   * The final modifier only stops the field from being pointed at another array. Its elements can
   * still be overwritten at runtime, and every reader of this shared array would see that write.
   */
  public static final int[] styleable2 = {
    2130969119, 2130969120
  };

  /**
   * styleable2Index0 selects 2130969119 and styleable2Index1 selects 2130969120.
   */
  public static final int styleable2Index0 = 0x0;

  public static final int styleable2Index1 = 0x1;

  /**
   * Seven entries, all covered by the fields below; styleable3Index6 selects the last value,
   * 2130969518.
   */
  public static final int[] styleable3 = {
    2130968640, 2130968650, 2130968652, 2130968993, 2130969167, 2130969239, 2130969518
  };

  public static final int styleable3Index0 = 0x0;

  public static final int styleable3Index1 = 0x1;

  public static final int styleable3Index2 = 0x2;

  public static final int styleable3Index3 = 0x3;

  public static final int styleable3Index4 = 0x4;

  public static final int styleable3Index5 = 0x5;

  public static final int styleable3Index6 = 0x6;

  /**
   * Twelve entries over two source lines, so positions are counted across the line break. Position
   * 8 is 2130969041 and position 11, the last, is 2130969174.
   */
  public static final int[] styleable4 = {
    2130968648, 2130968875, 2130969019, 2130969022, 2130969024, 2130969025, 2130969028, 2130969040,
    2130969041, 2130969042, 2130969047, 2130969174
  };

  public static final int styleable4Index0 = 0x0;

  public static final int styleable4Index1 = 0x1;

  public static final int styleable4Index2 = 0x2;

  public static final int styleable4Index3 = 0x3;

  public static final int styleable4Index4 = 0x4;

  public static final int styleable4Index5 = 0x5;

  public static final int styleable4Index6 = 0x6;

  public static final int styleable4Index7 = 0x7;

  public static final int styleable4Index8 = 0x8;

  public static final int styleable4Index9 = 0x9;

  public static final int styleable4Index10 = 0xa;

  public static final int styleable4Index11 = 0xb;

  /**
   * Thirteen entries, but the fields stop at styleable5Index11, so position 12, holding
   * 2130969339, has no named field.
   */
  public static final int[] styleable5 = {
    16843840, 2130968648, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968665,
    2130968666, 2130968667, 2130968973, 2130969336, 2130969339
  };

  public static final int styleable5Index0 = 0x0;

  public static final int styleable5Index1 = 0x1;

  public static final int styleable5Index2 = 0x2;

  public static final int styleable5Index3 = 0x3;

  public static final int styleable5Index4 = 0x4;

  public static final int styleable5Index5 = 0x5;

  public static final int styleable5Index6 = 0x6;

  public static final int styleable5Index7 = 0x7;

  public static final int styleable5Index8 = 0x8;

  public static final int styleable5Index9 = 0x9;

  public static final int styleable5Index10 = 0xa;

  /**
   * styleable5Index11 selects 2130969336, the next-to-last entry.
   */
  public static final int styleable5Index11 = 0xb;

  /**
   * Forty-one entries at positions 0 through 40 across five source lines. The first line holds
   * positions 0 through 8, each later line holds eight more, and the last line holds 33 through
   * 40.
   */
  public static final int[] styleable6 = {
    16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968712, 2130968713, 2130968714,
    2130968715, 2130968717, 2130968718, 2130968719, 2130968721, 2130968722, 2130968723, 2130968724,
    2130968725, 2130968726, 2130968727, 2130968732, 2130968733, 2130968734, 2130968736, 2130968742,
    2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968886, 2130968984,
    2130968996, 2130969000, 2130969308, 2130969336, 2130969339, 2130969343, 2130969451, 2130969455
  };

  public static final int styleable6Index0 = 0x0;

  public static final int styleable6Index1 = 0x1;

  public static final int styleable6Index2 = 0x2;

  public static final int styleable6Index3 = 0x3;

  public static final int styleable6Index4 = 0x4;

  public static final int styleable6Index5 = 0x5;

  /**
   * styleable6Index6 selects 2130968712, the first value after the six smaller ids at the start.
   */
  public static final int styleable6Index6 = 0x6;

  public static final int styleable6Index7 = 0x7;

  public static final int styleable6Index8 = 0x8;

  public static final int styleable6Index9 = 0x9;

  public static final int styleable6Index10 = 0xa;

  public static final int styleable6Index11 = 0xb;

  public static final int styleable6Index12 = 0xc;

  public static final int styleable6Index13 = 0xd;

  public static final int styleable6Index14 = 0xe;

  public static final int styleable6Index15 = 0xf;

  public static final int styleable6Index16 = 0x10;

  public static final int styleable6Index17 = 0x11;

  public static final int styleable6Index18 = 0x12;

  public static final int styleable6Index19 = 0x13;

  public static final int styleable6Index20 = 0x14;

  public static final int styleable6Index21 = 0x15;

  public static final int styleable6Index22 = 0x16;

  public static final int styleable6Index23 = 0x17;

  public static final int styleable6Index24 = 0x18;

  public static final int styleable6Index25 = 0x19;

  public static final int styleable6Index26 = 0x1a;

  public static final int styleable6Index27 = 0x1b;

  public static final int styleable6Index28 = 0x1c;

  public static final int styleable6Index29 = 0x1d;

  public static final int styleable6Index30 = 0x1e;

  public static final int styleable6Index31 = 0x1f;

  public static final int styleable6Index32 = 0x20;

  public static final int styleable6Index33 = 0x21;

  public static final int styleable6Index34 = 0x22;

  public static final int styleable6Index35 = 0x23;

  /**
   * styleable6Index36 selects 2130969336; the next position, 37, holds 2130969339 and has no
   * field, so the sequence continues at Index38.
   */
  public static final int styleable6Index36 = 0x24;

  /**
   * styleable6Index38 selects 2130969343, and the number in the name still equals the array
   * position despite the skipped 37.
   */
  public static final int styleable6Index38 = 0x26;

  public static final int styleable6Index39 = 0x27;

  /**
   * styleable6Index40 selects 2130969455, the last entry.
   */
  public static final int styleable6Index40 = 0x28;

  /**
   * Seven entries; styleable7Index4 through styleable7Index6 select 2130969333, 2130969349 and
   * 2130969350.
   */
  public static final int[] styleable7 = {
    2130968711, 2130968728, 2130968729, 2130968730, 2130969333, 2130969349, 2130969350
  };

  public static final int styleable7Index0 = 0x0;

  public static final int styleable7Index1 = 0x1;

  public static final int styleable7Index2 = 0x2;

  public static final int styleable7Index3 = 0x3;

  public static final int styleable7Index4 = 0x4;

  public static final int styleable7Index5 = 0x5;

  public static final int styleable7Index6 = 0x6;

  /**
   * Seventeen entries over three source lines; the lone value on the third line, 2130969485, is
   * position 16 and is reached through styleable8Index16.
   */
  public static final int[] styleable8 = {
    2130968752, 2130968753, 2130968799, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900,
    2130968901, 2130968902, 2130969170, 2130969317, 2130969319, 2130969378, 2130969473, 2130969474,
    2130969485
  };

  public static final int styleable8Index0 = 0x0;

  public static final int styleable8Index1 = 0x1;

  public static final int styleable8Index2 = 0x2;

  public static final int styleable8Index3 = 0x3;

  public static final int styleable8Index4 = 0x4;

  public static final int styleable8Index5 = 0x5;

  public static final int styleable8Index6 = 0x6;

  public static final int styleable8Index7 = 0x7;

  public static final int styleable8Index8 = 0x8;

  public static final int styleable8Index9 = 0x9;

  public static final int styleable8Index10 = 0xa;

  public static final int styleable8Index11 = 0xb;

  public static final int styleable8Index12 = 0xc;

  public static final int styleable8Index13 = 0xd;

  public static final int styleable8Index14 = 0xe;

  public static final int styleable8Index15 = 0xf;

  public static final int styleable8Index16 = 0x10;

  /**
   * Two entries, 2130969056 at position 0 and 2130969057 at position 1.
   */
  public static final int[] styleable9 = {
    2130969056, 2130969057
  };

  public static final int styleable9Index0 = 0x0;

  public static final int styleable9Index1 = 0x1;

  /**
   * The first value, 2130968657, is also the only entry of styleable12, where it is likewise at
   * position 0.
   */
  public static final int[] styleable10 = {
    2130968657, 2130968658
  };

  public static final int styleable10Index0 = 0x0;

  public static final int styleable10Index1 = 0x1;

  /**
   * Thirty-seven entries at positions 0 through 36. Named fields cover only 0 through 7, 28
   * through 32, 35 and 36, so positions 8 through 27, 33 and 34 have none. For example, 2130968984
   * is at position 28 here but at position 32 in styleable6.
   */
  public static final int[] styleable11 = {
    16842766, 2130968648, 2130968649, 2130968668, 2130968875, 2130968886, 2130968910, 2130968911,
    2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919,
    2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927,
    2130968928, 2130968929, 2130968930, 2130968931, 2130968984, 2130968994, 2130969169, 2130969290,
    2130969308, 2130969336, 2130969339, 2130969343, 2130969511
  };

  public static final int styleable11Index0 = 0x0;

  public static final int styleable11Index1 = 0x1;

  public static final int styleable11Index2 = 0x2;

  public static final int styleable11Index3 = 0x3;

  public static final int styleable11Index4 = 0x4;

  public static final int styleable11Index5 = 0x5;

  public static final int styleable11Index6 = 0x6;

  /**
   * styleable11Index7 selects 2130968911; the next field jumps to Index28.
   */
  public static final int styleable11Index7 = 0x7;

  /**
   * styleable11Index28 selects 2130968984. The first three source lines hold eight values each, 24
   * in all, and 2130968984 is fifth on the fourth line, so its position is 24 + 4 = 28.
   */
  public static final int styleable11Index28 = 0x1c;

  public static final int styleable11Index29 = 0x1d;

  public static final int styleable11Index30 = 0x1e;

  public static final int styleable11Index31 = 0x1f;

  /**
   * styleable11Index32 selects 2130969308.
   */
  public static final int styleable11Index32 = 0x20;

  /**
   * styleable11Index35 selects 2130969343; positions 33 and 34, holding 2130969336 and 2130969339,
   * have no field here.
   */
  public static final int styleable11Index35 = 0x23;

  /**
   * styleable11Index36 selects 2130969511, the last entry.
   */
  public static final int styleable11Index36 = 0x24;

  public static final int[] styleable12 = {
    2130968657
  };

  public static final int styleable12Index0 = 0x0;

  /**
   * Two entries, 2130969036 and 2130969125, reached through styleable13Index0 and
   * styleable13Index1.
   */
  public static final int[] styleable13 = {
    2130969036, 2130969125
  };

  public static final int styleable13Index0 = 0x0;

  public static final int styleable13Index1 = 0x1;

  /**
   * Three entries; styleable14Index2 selects 2130968970, the last.
   */
  public static final int[] styleable14 = {
    16843017, 16843264, 2130968970
  };

  public static final int styleable14Index0 = 0x0;

  public static final int styleable14Index1 = 0x1;

  public static final int styleable14Index2 = 0x2;

  /**
   * A single entry, so styleable15Index0 is its only valid position.
   */
  public static final int[] styleable15 = {
    16843296
  };

  public static final int styleable15Index0 = 0x0;

  /**
   * Twenty-one entries. Fields cover 0 through 16, 19 and 20, so positions 17 and 18, holding
   * 2130969336 and 2130969339, have none. Positions 1 through 4 hold the same four values that
   * open styleable18.
   */
  public static final int[] styleable16 = {
    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968648, 2130968649, 2130968808,
    2130968875, 2130968995, 2130968997, 2130968998, 2130968999, 2130969001, 2130969002, 2130969308,
    2130969336, 2130969339, 2130969379, 2130969380
  };

  public static final int styleable16Index0 = 0x0;

  public static final int styleable16Index1 = 0x1;

  public static final int styleable16Index2 = 0x2;

  public static final int styleable16Index3 = 0x3;

  public static final int styleable16Index4 = 0x4;

  public static final int styleable16Index5 = 0x5;

  public static final int styleable16Index6 = 0x6;

  public static final int styleable16Index7 = 0x7;

  public static final int styleable16Index8 = 0x8;

  public static final int styleable16Index9 = 0x9;

  public static final int styleable16Index10 = 0xa;

  public static final int styleable16Index11 = 0xb;

  public static final int styleable16Index12 = 0xc;

  public static final int styleable16Index13 = 0xd;

  public static final int styleable16Index14 = 0xe;

  public static final int styleable16Index15 = 0xf;

  /**
   * styleable16Index16 selects 2130969308, the last value before the two unnamed positions.
   */
  public static final int styleable16Index16 = 0x10;

  /**
   * styleable16Index19 selects 2130969379, and styleable16Index20 selects the last entry,
   * 2130969380.
   */
  public static final int styleable16Index19 = 0x13;

  public static final int styleable16Index20 = 0x14;

  /**
   * Nine entries, but there is no styleable17Index0, so the fields start at Index1 and the first
   * value, 16843277, has no named position.
   */
  public static final int[] styleable17 = {
    16843277, 2130968834, 2130968835, 2130968836, 2130968837, 2130969298, 2130969538, 2130969539,
    2130969540
  };

  /**
   * styleable17Index1 selects 2130968834.
   */
  public static final int styleable17Index1 = 0x1;

  public static final int styleable17Index2 = 0x2;

  public static final int styleable17Index3 = 0x3;

  public static final int styleable17Index4 = 0x4;

  public static final int styleable17Index5 = 0x5;

  public static final int styleable17Index6 = 0x6;

  public static final int styleable17Index7 = 0x7;

  /**
   * styleable17Index8 selects 2130969540, the last entry.
   */
  public static final int styleable17Index8 = 0x8;

  /**
   * Ten entries, the first four matching positions 1 through 4 of styleable16. For example,
   * 16843191 is at index 0 here but at index 1 there.
   */
  public static final int[] styleable18 = {
    16843191, 16843192, 16843193, 16843194, 2130969020, 2130969029, 2130969030, 2130969037,
    2130969038, 2130969042
  };

  public static final int styleable18Index0 = 0x0;

  public static final int styleable18Index1 = 0x1;

  public static final int styleable18Index2 = 0x2;

  public static final int styleable18Index3 = 0x3;

  public static final int styleable18Index4 = 0x4;

  public static final int styleable18Index5 = 0x5;

  public static final int styleable18Index6 = 0x6;

  public static final int styleable18Index7 = 0x7;

  public static final int styleable18Index8 = 0x8;

  /**
   * styleable18Index9 selects 2130969042, the last entry.
   */
  public static final int styleable18Index9 = 0x9;

  /**
   * Holds the same two values in the same order as styleable20, so the two arrays' index fields
   * select the same ids.
   */
  public static final int[] styleable19 = {
    2130968698, 2130969513
  };

  public static final int styleable19Index0 = 0x0;

  public static final int styleable19Index1 = 0x1;

  /**
   * This is a separate array object from styleable19 despite its equal contents, so a write to one
   * does not change the other.
   */
  public static final int[] styleable20 = {
    2130968698, 2130969513
  };

  public static final int styleable20Index0 = 0x0;

  public static final int styleable20Index1 = 0x1;

  /**
   * Holds exactly the pair 2130969336 and 2130969339. The same pair sits side by side in
   * styleable5, styleable6, styleable11, styleable16 and styleable33.
   */
  public static final int[] styleable21 = {
    2130969336, 2130969339
  };

  public static final int styleable21Index0 = 0x0;

  public static final int styleable21Index1 = 0x1;

  /**
   * Two entries. styleable23 is this list with 16842804 placed in front, so 16844159 is at
   * styleable22Index0 but at styleable23Index1; mixing the two sets of fields reads the wrong
   * value.
   */
  public static final int[] styleable22 = {
    16844159, 2130969124
  };

  public static final int styleable22Index0 = 0x0;

  public static final int styleable22Index1 = 0x1;

  public static final int[] styleable23 = {
    16842804, 16844159, 2130969124
  };

  public static final int styleable23Index0 = 0x0;

  public static final int styleable23Index1 = 0x1;

  /**
   * styleable23Index2 selects 2130969124, which is at position 1 in styleable22.
   */
  public static final int styleable23Index2 = 0x2;

  /**
   * Twenty-one entries with a field for each position 0 through 20. Several values are shared with
   * styleable4; for example, 2130969019 is at position 5 here and at position 2 there.
   */
  public static final int[] styleable24 = {
    16842964, 16842973, 16843039, 2130968875, 2130968978, 2130969019, 2130969021, 2130969023,
    2130969024, 2130969025, 2130969026, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033,
    2130969034, 2130969035, 2130969039, 2130969042, 2130969174
  };

  public static final int styleable24Index0 = 0x0;

  public static final int styleable24Index1 = 0x1;

  public static final int styleable24Index2 = 0x2;

  public static final int styleable24Index3 = 0x3;

  public static final int styleable24Index4 = 0x4;

  public static final int styleable24Index5 = 0x5;

  public static final int styleable24Index6 = 0x6;

  public static final int styleable24Index7 = 0x7;

  public static final int styleable24Index8 = 0x8;

  public static final int styleable24Index9 = 0x9;

  public static final int styleable24Index10 = 0xa;

  public static final int styleable24Index11 = 0xb;

  public static final int styleable24Index12 = 0xc;

  public static final int styleable24Index13 = 0xd;

  public static final int styleable24Index14 = 0xe;

  public static final int styleable24Index15 = 0xf;

  public static final int styleable24Index16 = 0x10;

  public static final int styleable24Index17 = 0x11;

  public static final int styleable24Index18 = 0x12;

  public static final int styleable24Index19 = 0x13;

  /**
   * styleable24Index20 selects 2130969174, which is also the last entry of styleable4, at
   * styleable4Index11.
   */
  public static final int styleable24Index20 = 0x14;

  /**
   * A single entry, 2130969015, at position 0.
   */
  public static final int[] styleable25 = {
    2130969015
  };

  public static final int styleable25Index0 = 0x0;

  /**
   * A single entry, 2130968664, at position 0.
   */
  public static final int[] styleable26 = {
    2130968664
  };

  public static final int styleable26Index0 = 0x0;

  /**
   * Ten entries, each with its own field; styleable27Index5 selects 2130968809 and
   * styleable27Index9 selects the last, 2130968813.
   */
  public static final int[] styleable27 = {
    2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968809, 2130968810, 2130968811,
    2130968812, 2130968813
  };

  public static final int styleable27Index0 = 0x0;

  public static final int styleable27Index1 = 0x1;

  public static final int styleable27Index2 = 0x2;

  public static final int styleable27Index3 = 0x3;

  public static final int styleable27Index4 = 0x4;

  public static final int styleable27Index5 = 0x5;

  public static final int styleable27Index6 = 0x6;

  public static final int styleable27Index7 = 0x7;

  public static final int styleable27Index8 = 0x8;

  public static final int styleable27Index9 = 0x9;

  /**
   * Eight entries. 2130968648 and 2130968649 sit at positions 4 and 5 here, at 6 and 7 in
   * styleable16, and at 1 and 2 in styleable11.
   */
  public static final int[] styleable28 = {
    16843039, 2130968608, 2130968625, 2130968645, 2130968648, 2130968649, 2130968875, 2130969165
  };

  public static final int styleable28Index0 = 0x0;

  public static final int styleable28Index1 = 0x1;

  public static final int styleable28Index2 = 0x2;

  public static final int styleable28Index3 = 0x3;

  public static final int styleable28Index4 = 0x4;

  public static final int styleable28Index5 = 0x5;

  public static final int styleable28Index6 = 0x6;

  public static final int styleable28Index7 = 0x7;

  /**
   * Three entries; styleable29Index2 selects 16843087, which is at position 4 in styleable6.
   */
  public static final int[] styleable29 = {
    16842754, 16842994, 16843087
  };

  public static final int styleable29Index0 = 0x0;

  public static final int styleable29Index1 = 0x1;

  public static final int styleable29Index2 = 0x2;

  /**
   * Twenty-five entries, three full source lines of eight plus one on the last, giving positions 0
   * through 24. Counting across the lines, position 22 holds 2130969419.
   */
  public static final int[] styleable30 = {
    2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403,
    2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411,
    2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969419, 2130969420,
    2130969421
  };

  public static final int styleable30Index0 = 0x0;

  public static final int styleable30Index1 = 0x1;

  public static final int styleable30Index2 = 0x2;

  public static final int styleable30Index3 = 0x3;

  public static final int styleable30Index4 = 0x4;

  public static final int styleable30Index5 = 0x5;

  public static final int styleable30Index6 = 0x6;

  public static final int styleable30Index7 = 0x7;

  public static final int styleable30Index8 = 0x8;

  public static final int styleable30Index9 = 0x9;

  public static final int styleable30Index10 = 0xa;

  public static final int styleable30Index11 = 0xb;

  public static final int styleable30Index12 = 0xc;

  public static final int styleable30Index13 = 0xd;

  public static final int styleable30Index14 = 0xe;

  public static final int styleable30Index15 = 0xf;

  public static final int styleable30Index16 = 0x10;

  public static final int styleable30Index17 = 0x11;

  public static final int styleable30Index18 = 0x12;

  public static final int styleable30Index19 = 0x13;

  public static final int styleable30Index20 = 0x14;

  public static final int styleable30Index21 = 0x15;

  public static final int styleable30Index22 = 0x16;

  public static final int styleable30Index23 = 0x17;

  /**
   * styleable30Index24 selects 2130969421, the single value on the last source line.
   */
  public static final int styleable30Index24 = 0x18;

  /**
   * Sixteen entries. Fields exist for 0 through 10, 12 and 14, so positions 11 (16844165), 13
   * (2130968968) and 15 (2130969454) have no names.
   */
  public static final int[] styleable31 = {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130968960, 2130968968, 2130969426, 2130969454
  };

  public static final int styleable31Index0 = 0x0;

  public static final int styleable31Index1 = 0x1;

  public static final int styleable31Index2 = 0x2;

  public static final int styleable31Index3 = 0x3;

  public static final int styleable31Index4 = 0x4;

  public static final int styleable31Index5 = 0x5;

  public static final int styleable31Index6 = 0x6;

  public static final int styleable31Index7 = 0x7;

  public static final int styleable31Index8 = 0x8;

  public static final int styleable31Index9 = 0x9;

  public static final int styleable31Index10 = 0xa;

  /**
   * styleable31Index12 selects 2130968960.
   */
  public static final int styleable31Index12 = 0xc;

  /**
   * styleable31Index14 selects 2130969426.
   */
  public static final int styleable31Index14 = 0xe;

  /**
   * A single entry, 2130969452, at position 0.
   */
  public static final int[] styleable32 = {
    2130969452
  };

  public static final int styleable32Index0 = 0x0;

  /**
   * The largest array here: sixty-two entries at positions 0 through 61, seven source lines of
   * eight plus six on the last. Fields run from Index0 to Index51 and from Index54 to Index61.
   */
  public static final int[] styleable33 = {
    16842766, 16842906, 16843088, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
    2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968816, 2130968817,
    2130968818, 2130968819, 2130968820, 2130968821, 2130968878, 2130968879, 2130968880, 2130968881,
    2130968882, 2130968883, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892,
    2130968893, 2130968980, 2130968981, 2130968982, 2130968983, 2130968987, 2130968988, 2130968989,
    2130968990, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969278, 2130969279,
    2130969280, 2130969286, 2130969287, 2130969288, 2130969336, 2130969339, 2130969365, 2130969366,
    2130969367, 2130969368, 2130969369, 2130969388, 2130969389, 2130969390
  };

  public static final int styleable33Index0 = 0x0;

  public static final int styleable33Index1 = 0x1;

  public static final int styleable33Index2 = 0x2;

  public static final int styleable33Index3 = 0x3;

  public static final int styleable33Index4 = 0x4;

  public static final int styleable33Index5 = 0x5;

  public static final int styleable33Index6 = 0x6;

  public static final int styleable33Index7 = 0x7;

  public static final int styleable33Index8 = 0x8;

  public static final int styleable33Index9 = 0x9;

  public static final int styleable33Index10 = 0xa;

  public static final int styleable33Index11 = 0xb;

  public static final int styleable33Index12 = 0xc;

  public static final int styleable33Index13 = 0xd;

  public static final int styleable33Index14 = 0xe;

  public static final int styleable33Index15 = 0xf;

  public static final int styleable33Index16 = 0x10;

  public static final int styleable33Index17 = 0x11;

  public static final int styleable33Index18 = 0x12;

  public static final int styleable33Index19 = 0x13;

  public static final int styleable33Index20 = 0x14;

  public static final int styleable33Index21 = 0x15;

  public static final int styleable33Index22 = 0x16;

  public static final int styleable33Index23 = 0x17;

  public static final int styleable33Index24 = 0x18;

  public static final int styleable33Index25 = 0x19;

  public static final int styleable33Index26 = 0x1a;

  public static final int styleable33Index27 = 0x1b;

  public static final int styleable33Index28 = 0x1c;

  public static final int styleable33Index29 = 0x1d;

  public static final int styleable33Index30 = 0x1e;

  public static final int styleable33Index31 = 0x1f;

  public static final int styleable33Index32 = 0x20;

  public static final int styleable33Index33 = 0x21;

  public static final int styleable33Index34 = 0x22;

  public static final int styleable33Index35 = 0x23;

  public static final int styleable33Index36 = 0x24;

  public static final int styleable33Index37 = 0x25;

  public static final int styleable33Index38 = 0x26;

  public static final int styleable33Index39 = 0x27;

  public static final int styleable33Index40 = 0x28;

  public static final int styleable33Index41 = 0x29;

  public static final int styleable33Index42 = 0x2a;

  public static final int styleable33Index43 = 0x2b;

  public static final int styleable33Index44 = 0x2c;

  public static final int styleable33Index45 = 0x2d;

  public static final int styleable33Index46 = 0x2e;

  public static final int styleable33Index47 = 0x2f;

  public static final int styleable33Index48 = 0x30;

  public static final int styleable33Index49 = 0x31;

  public static final int styleable33Index50 = 0x32;

  /**
   * styleable33Index51 selects 2130969288; positions 52 and 53, holding 2130969336 and 2130969339,
   * have no fields.
   */
  public static final int styleable33Index51 = 0x33;

  /**
   * styleable33Index54 selects 2130969365, the first value after the two unnamed positions.
   */
  public static final int styleable33Index54 = 0x36;

  public static final int styleable33Index55 = 0x37;

  public static final int styleable33Index56 = 0x38;

  public static final int styleable33Index57 = 0x39;

  public static final int styleable33Index58 = 0x3a;

  public static final int styleable33Index59 = 0x3b;

  public static final int styleable33Index60 = 0x3c;

  /**
   * styleable33Index61 selects 2130969390, the last entry.
   */
  public static final int styleable33Index61 = 0x3d;

  /**
   * Three entries; 16842804 also opens styleable6 and styleable23, each time at position 0.
   */
  public static final int[] styleable34 = {
    16842804, 2130968884, 2130968885
  };

  public static final int styleable34Index0 = 0x0;

  public static final int styleable34Index1 = 0x1;

  /**
   * styleable34Index2 selects 2130968885, the last entry.
   */
  public static final int styleable34Index2 = 0x2;
}
