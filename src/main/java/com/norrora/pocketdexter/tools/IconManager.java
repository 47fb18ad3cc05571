/*
 * Cuts single sprites and icons out of large sprite-sheet PNG assets. Each sheet has one
 * BitmapRegionDecoder in a static field, opened lazily by whichever loader needs it first and
 * reused afterwards. loadSprite and loadSpriteInto choose between the small sheets on devices
 * DeviceUtils reports as modern and the 96-pixel sheets elsewhere. Every sprite path shifts the id
 * by fixed per-id and per-form offsets, adds the form's low byte except on the gigamax sheet, and
 * maps the 1-based result onto a 25-column grid. loadMiniSprite also keeps each decoded tile as a
 * PNG in the cache's mini folder, and ensureMiniCached fills the same files for form 0.
 */
package com.norrora.pocketdexter.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import app.device.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A helper class for managing modern and non-modern icon assets.
 */
public final class IconManager {

    /**
     * Single shared loader; SpriteLoader's constructor is private, so callers go through this
     * field.
     */
    public static final SpriteLoader spriteLoader = new SpriteLoader();

    /**
     * One decoder per sheet asset. Each stays null until the first call that needs that sheet
     * opens it; later calls from any loader reuse it.
     */
    private static BitmapRegionDecoder allDecoder = null;
    private static BitmapRegionDecoder variantDecoder = null;
    private static BitmapRegionDecoder miniAllDecoder = null;
    private static BitmapRegionDecoder miniVariantDecoder = null;
    private static BitmapRegionDecoder gigamaxMiniDecoder = null;
    private static BitmapRegionDecoder itemsDecoder = null;

    public static final BitmapRegionDecoder getAllDecoder() {
        return allDecoder;
    }

    public static final BitmapRegionDecoder getItemsDecoder() {
        return itemsDecoder;
    }

    public static final BitmapRegionDecoder getMiniAllDecoder() {
        return miniAllDecoder;
    }

    public static final BitmapRegionDecoder getGigamaxMiniDecoder() {
        return gigamaxMiniDecoder;
    }

    public static final BitmapRegionDecoder getMiniVariantDecoder() {
        return miniVariantDecoder;
    }

    public static final BitmapRegionDecoder getVariantDecoder() {
        return variantDecoder;
    }

    public static final void setAllDecoder(BitmapRegionDecoder bitmapRegionDecoder) {
        allDecoder = bitmapRegionDecoder;
    }

    public static final void setItemsDecoder(BitmapRegionDecoder bitmapRegionDecoder) {
        itemsDecoder = bitmapRegionDecoder;
    }

    public static final void setMiniAllDecoder(BitmapRegionDecoder bitmapRegionDecoder) {
        miniAllDecoder = bitmapRegionDecoder;
    }

    public static final void setGigamaxMiniDecoder(BitmapRegionDecoder bitmapRegionDecoder) {
        gigamaxMiniDecoder = bitmapRegionDecoder;
    }

    public static final void setMiniVariantDecoder(BitmapRegionDecoder bitmapRegionDecoder) {
        miniVariantDecoder = bitmapRegionDecoder;
    }

    public static final void setVariantDecoder(BitmapRegionDecoder bitmapRegionDecoder) {
        variantDecoder = bitmapRegionDecoder;
    }

    /**
     * Static helpers for managing asset icons.
     */
    public static final class SpriteLoader {
        private SpriteLoader() {

        }

        /**
         * Non-modern path: cuts a 96-pixel tile from all_890.png for form 0 or from variant.png
         * for any other form. Any exception, including reading from a decoder that was never
         * opened, is logged and turned into a 1×1 bitmap, so this method does not return null.
         */
        private final BitmapDrawable loadSpriteDrawable(Context context, int id, int form) {
            Bitmap drawable;

            int x = 0;
            int y = 0;
            int spriteId = id;

            try {
                // With form 0 and the decoder already open, control still enters the else branch,
                // but every offset there requires a nonzero form, so the id passes through
                // unchanged.
                if (form == 0 && IconManager.getAllDecoder() == null) {
                    IconManager.setAllDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/all_890.png"), false));
                } else {
                    if (form > 0 && IconManager.getVariantDecoder() == null) {
                        IconManager.setVariantDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/variant.png"), false));
                    }

                    // These per-id, per-form shifts are applied before the form's low byte is
                    // added; loadSpriteInto repeats the same set for non-modern devices, so any
                    // change here must be made there too.
                    if (form == 513 && id == 52) {
                        spriteId++;
                    }

                    if (form == 768 && id == 52) {
                        spriteId += 3;
                    }

                    if (form == 256 && id == 80) {
                        spriteId++;
                    }

                    if (form == 513 && id == 80) {
                        spriteId++;
                    }

                    if (form == 256 && id == 94) {
                        spriteId++;
                    }

                    if (form == 768 && id == 143) {
                        spriteId++;
                    }

                    if (form == 513 && 142 <= id && 146 >= id) {
                        spriteId++;
                    }

                    if (form == 768 && id == 842) {
                        spriteId--;
                    }

                    if (form > 0 && id == 351) {
                        spriteId -= 2;
                    }

                    if (form > 0 && id == 413) {
                        spriteId++;
                    }

                    if (form > 0 && id == 718) {
                        spriteId -= 2;
                    }

                    if (form > 0 && id == 746) {
                        spriteId++;
                    }

                    if (form > 0 && id == 711) {
                        spriteId -= 2;
                    }

                    if (form > 0 && id == 800) {
                        spriteId--;
                    }

                    if (form > 0 && id == 890) {
                        spriteId += 1;
                    }
                }

                // Adds the form's low byte, then maps the 1-based index onto a 25-column grid of
                // 96-pixel tiles. Example: id 52 with form 513 (0x201) becomes 53 above, plus 1
                // gives 54, so x = 53 % 25 * 96 = 288 and y = 53 / 25 * 96 = 192.
                spriteId += form & 0xFF;
                x = ((spriteId - 1) % 25) * 96;
                y = ((spriteId - 1) / 25) * 96;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                int tileSize = 96;

                BitmapRegionDecoder decoder = form == 0 ? IconManager.getAllDecoder() : IconManager.getVariantDecoder();

                drawable = decoder.decodeRegion(new Rect(x, y, x + tileSize, y + tileSize), opts);

                BitmapDrawable finalDrawable = new BitmapDrawable(context.getResources(), drawable);
                finalDrawable.setFilterBitmap(false);

                return finalDrawable;
            } catch (Exception e) {

                String logMessage = "Failed to load [" + spriteId + ", " + form + "] at X: " + x + " and Y: " + y;
                Log.e("PKDX - IconManager", logMessage);

                e.addSuppressed(new Exception(logMessage));
                e.printStackTrace();
                // The fallback is a 1×1 bitmap rather than null, so the caller still receives a
                // drawable it can set on a view.
                Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

                return new BitmapDrawable(context.getResources(), image);
            }
        }


        /**
         * Finds the largest power of two that, applied to both halved dimensions, still leaves
         * them at or above the request. Example: a 400×400 image for 96×96 gives halves of 200;
         * 200/1 and 200/2 pass, 200/4 = 50 fails, so the result is 4 and the image decodes at
         * 100×100. Images already within the request get 1.
         */
        private final int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;

            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;


                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }


        /**
         * Decodes a bitmap from the stream, downsampled by a power of two so each side stays at
         * about reqSize or larger; a reqSize of zero or less decodes at full size in a single
         * pass.
         */
        public final Bitmap decodeSampled(final InputStream is, final int reqSize)
                throws IOException {

            final BitmapFactory.Options options = new BitmapFactory.Options();

            if (reqSize > 0) {

                // The first pass only reads the image size into options, without allocating
                // pixels.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeStream(is, null, options);

                // The second pass reads the stream again, so the stream must be able to reset to
                // the start of the image; otherwise reset throws IOException.
                is.reset();

                options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
                options.inJustDecodeBounds = false;
            }

            return BitmapFactory.decodeStream(is, null, options);
        }


        /**
         * Makes sure the form-0 mini tile for id exists as a PNG in the cache's mini folder, under
         * the same file name loadMiniSprite reads back, for example "00025" for id 25. Returns
         * true when the file was already there and false after writing it now.
         */
        public final boolean ensureMiniCached(final Context context, final int id) {
            try {

                String storagePath = context.getCacheDir().getPath() + "/mini";
                String filePath = String.format(Locale.ENGLISH, "%d%04d", 0, id);

                File file = new File(storagePath, filePath);

                File parent = file.getParentFile();

                // mkdir makes only this one folder level under the cache directory.
                if (parent != null && !parent.exists()) {
                    parent.mkdir();
                }

                if (file.exists()) {
                    return true;
                }

                //MARK: Mini All
                if (IconManager.getMiniAllDecoder() == null) {
                    IconManager.setMiniAllDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/all_890_mini.png"), false));
                }

                // Same 25-column grid as the other sprite sheets, but with 52-pixel tiles: id 26
                // gives x 0, y 52.
                int x = ((id - 1) % 25) * 52;
                int y = ((id - 1) / 25) * 52;

                BitmapFactory.Options opts = new BitmapFactory.Options();

                BitmapRegionDecoder decoder = IconManager.getMiniAllDecoder();
                Bitmap drawable = decoder != null ? decoder.decodeRegion(new Rect(x, y, x + 52, y + 52), opts) : null;

                // The tile is stored as lossless PNG; the quality value 100 is ignored for PNG.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    if (drawable != null)
                        drawable.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

                return false;
            } catch (IOException e) {
                throw rethrow(e);
            }
        }


        /**
         * Cuts a 32-pixel icon from items.png, laid out 32 columns wide with 1-based ids: id 33
         * gives x 0, y 32. Unlike the sprite loaders, any failure returns null, so callers must
         * handle that.
         */
        public final BitmapDrawable loadItemIcon(final Context context, final int id) {

            try {
                if (IconManager.getItemsDecoder() == null) {
                    IconManager.setItemsDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/items.png"), false));
                }

                int x = ((id - 1) % 32) * 32;
                int y = ((id - 1) / 32) * 32;

                BitmapFactory.Options opts = new BitmapFactory.Options();

                Bitmap drawable = IconManager.getItemsDecoder().decodeRegion(new Rect(x, y, x + 32, y + 32), opts);

                BitmapDrawable finalDrawable = new BitmapDrawable(context.getResources(), drawable);
                finalDrawable.setFilterBitmap(false);

                return finalDrawable;
            } catch (Exception e) {
                String logMessage = "Failed to load at X:" + (((id - 1) % 32) * 32) + " Y:" + (((id - 1) / 32) * 32);
                Log.e("PKDX - IconManager", logMessage);
                e.printStackTrace();
                return null;
            }
        }


        /**
         * Modern path: returns the cached PNG for this id and form when present, otherwise cuts
         * the tile from one of three small sheets, writes it to the cache and returns it. The
         * cache file name is the form in decimal followed by the id padded to four digits, so form
         * 258 with id 6 is stored as "2580006".
         */
        public final BitmapDrawable loadMiniSprite(final Context context, final int id, final int form) {
            try {

                String storagePath = context.getCacheDir().getPath() + "/mini";
                String filePath = String.format(Locale.ENGLISH, "%d%04d", form, id);

                File file = new File(storagePath, filePath);

                File parent = file.getParentFile();

                if (parent != null && !parent.exists()) {
                    parent.mkdir();
                }

                // A cache hit returns before any sheet decoder is touched, so none needs to be
                // opened.
                if (file.exists()) {
                    try (FileInputStream fis = new FileInputStream(file)) {

                        Bitmap bm = BitmapFactory.decodeStream(fis);

                        BitmapDrawable finalDrawable = new BitmapDrawable(context.getResources(), bm);
                        finalDrawable.setFilterBitmap(false);

                        return finalDrawable;
                    }
                }

                BitmapRegionDecoder decoder;
                int pixelSize = 52;
                int spriteId = id;

                if (form == 0) {
                    if (IconManager.getMiniAllDecoder() == null) {
                        IconManager.setMiniAllDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/all_890_mini.png"), false));
                    }
                } else if (form == 768 || form == 769) {
                    if (IconManager.getGigamaxMiniDecoder() == null) {
                        IconManager.setGigamaxMiniDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/gigamax_mini.png"), false));
                    }

                    if (spriteId == 842) {
                        spriteId--;
                    }

                    if (spriteId == 892 && form == 769) {
                        spriteId++;
                    }
                } else {
                    if (IconManager.getMiniVariantDecoder() == null) {
                        IconManager.setMiniVariantDecoder(BitmapRegionDecoder.newInstance(context.getAssets().open("sprites/variant_mini.png"), false));
                    }

                    // Only the first matching case applies. For form 513 with id 80 or 555 the two
                    // steps cancel out, which keeps those ids away from the final case that would
                    // subtract one; loadSpriteInto gets the same result by excluding 80 and 555
                    // there.
                    if (form == 258 || form == 257) {
                        spriteId--;
                    } else {
                        if (form == 259) {
                            spriteId -= 3;
                        } else if (form == 513 && spriteId == 52) {
                            spriteId++;
                        } else if (form == 513 && spriteId == 80 || form == 513 && spriteId == 555) {
                            spriteId++;
                            spriteId += -1;
                        } else if (form == 4609 && spriteId == 555) {
                            spriteId++;
                        } else if (spriteId == 413) {
                            spriteId--;
                        } else if (spriteId == 711 || spriteId == 718 || spriteId == 745) {
                            spriteId -= 2;
                        } else if (form == 513 || form < 256) {
                            spriteId--;
                        }
                    }

                    spriteId += form & 0xFF;
                }

                decoder = form == 0 ? IconManager.getMiniAllDecoder() : (form == 768 || form == 769 ? IconManager.getGigamaxMiniDecoder() : IconManager.getMiniVariantDecoder());
                // Tiles are 52 pixels on the all and gigamax mini sheets and 40 on
                // variant_mini.png.
                pixelSize = form == 0 || form == 768 || form == 769 ? 52 : 40;

                // Example: form 513 with id 52 becomes 53 in the chain above, plus low byte 1
                // gives 54, so x = 53 % 25 * 40 = 120 and y = 53 / 25 * 40 = 80.
                int x = ((spriteId - 1) % 25) * pixelSize;
                int y = ((spriteId - 1) / 25) * pixelSize;

                BitmapFactory.Options opts = new BitmapFactory.Options();

                Bitmap bm = decoder.decodeRegion(new Rect(x, y, x + pixelSize, y + pixelSize), opts);

                BitmapDrawable finalDrawable = new BitmapDrawable(context.getResources(), bm);
                finalDrawable.setFilterBitmap(false);

                // The tile is written only after the drawable is built; the next call with the
                // same id and form then takes the cached path above.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

                return finalDrawable;
            } catch (IOException e) {
                // An IOException from opening an asset or the cache file propagates unchanged to
                // the caller, though undeclared.
                throw rethrow(e);
            }
        }


        /**
         * Synchronous entry point: on devices DeviceUtils reports as modern it uses the cached
         * mini sheets, otherwise the 96-pixel sheets; both decode on the calling thread.
         */
        public final BitmapDrawable loadSprite(final Context context, final int id, final int form) {

            if (DeviceUtils.instance.isModernDevice()) {
                return loadMiniSprite(context, id, form);
            } else {
                return loadSpriteDrawable(context, id, form);
            }
        }

        /***
         * Prepares the sprite sheet, then decodes the sprite on a background thread and sets it on the icon.
         */
        public final void loadSpriteInto(Activity activity, ImageView icon, int id, int form) {
            try {

                // IntRef gives SpriteDecodeTask a mutable holder for the final sheet index
                // computed below.
                kotlin.jvm.internal.Ref.IntRef position = new kotlin.jvm.internal.Ref.IntRef();
                position.element = id;

                boolean isModern = DeviceUtils.instance.isModernDevice();
                BitmapRegionDecoder decoder;

                // Opens only the one sheet this call will read, so the decoder chosen further down
                // is already set; failure to open an asset surfaces as the original IOException,
                // rethrown unchecked.
                if (isModern) {
                    if (form == 0 && IconManager.getMiniAllDecoder() == null) {
                        IconManager.setMiniAllDecoder(BitmapRegionDecoder.newInstance(activity.getAssets().open("sprites/all_890_mini.png"), false));
                    } else if ((form == 768 || form == 769) && IconManager.getGigamaxMiniDecoder() == null) {
                        IconManager.setGigamaxMiniDecoder(BitmapRegionDecoder.newInstance(activity.getAssets().open("sprites/gigamax_mini.png"), false));
                    } else if (form > 0 && IconManager.getMiniVariantDecoder() == null) {
                        IconManager.setMiniVariantDecoder(BitmapRegionDecoder.newInstance(activity.getAssets().open("sprites/variant_mini.png"), false));
                    }
                } else {
                    if (form == 0 && IconManager.getAllDecoder() == null) {
                        IconManager.setAllDecoder(BitmapRegionDecoder.newInstance(activity.getAssets().open("sprites/all_890.png"), false));
                    } else if (form > 0 && IconManager.getVariantDecoder() == null) {
                        IconManager.setVariantDecoder(BitmapRegionDecoder.newInstance(activity.getAssets().open("sprites/variant.png"), false));
                    }
                }

                // The same index as loadMiniSprite (modern) or loadSpriteDrawable gives: the species
                // offsets, then the form's low byte, which the gigamax sheet does not take. For
                // example, id 6 with form 258 (0x102) gives 5 + 2 = 7 on a modern device.
                if (isModern && (form == 768 || form == 769)) {
                    if (id == 842) position.element--;
                    if (id == 892 && form == 769) position.element++;
                } else {
                    if (isModern && form > 0) {
                        if (form == 258 || form == 257) position.element--;
                        else if (form == 259) position.element -= 3;
                        else if (form == 513 && id == 52 || form == 4609 && id == 555) position.element++;
                        else if (id == 413) position.element--;
                        else if (id == 711 || id == 718 || id == 745) position.element -= 2;
                        else if (form == 513 && id != 80 && id != 555 || form < 256) position.element--;
                    } else if (form > 0) {
                        // These merge loadSpriteDrawable's separate offsets where they share a
                        // result; keep the two lists in step.
                        if (form == 513 && (id == 52 || id == 80 || 142 <= id && 146 >= id)) position.element++;
                        if (form == 768 && id == 52) position.element += 3;
                        if (form == 256 && (id == 80 || id == 94) || form == 768 && id == 143) position.element++;
                        if (form == 768 && id == 842 || id == 800) position.element--;
                        if (id == 351 || id == 718 || id == 711) position.element -= 2;
                        if (id == 413 || id == 746 || id == 890) position.element++;
                    }
                    position.element += form & 0xFF;
                }

                // Decoder and tile size follow the same split: 96 pixels off modern devices, 52
                // for modern form 0 and the gigamax sheet, 40 for other modern forms.
                boolean gigamax = isModern & (form == 768 | form == 769);
                decoder = !isModern & form == 0 ? IconManager.getAllDecoder() : (!isModern & form > 0 ? getVariantDecoder() : (form == 0 & isModern ? IconManager.getMiniAllDecoder() : gigamax ? IconManager.getGigamaxMiniDecoder() : IconManager.getMiniVariantDecoder()));
                int pixelSize = form == 0 & isModern || gigamax ? 52 : isModern & form > 0 ? 40 : 96;

                // The decoder is passed in already opened; the task reads the index and cuts the
                // tile on its own thread.
                new Thread(new SpriteDecodeTask(position, pixelSize, decoder, activity, icon)).start();
            } catch (IOException e) {
                throw rethrow(e);
            }

        }


        /***
         * Sync method. Don't use if UI performance matters.
         */
        public final Bitmap loadTypeIcon(final Context context, int typeIndex) {

            // Valid type indexes are 0 to 17, counted from 0 on a 6-column grid of 80-pixel tiles,
            // so index 7 gives x 80, y 80; anything outside that range returns null.
            if (typeIndex >= 0 && typeIndex < 18) {
                try (InputStream inputStream = context.getAssets().open("sprites/type_icons.png")) {

                    // Unlike the sprite sheets, this decoder is not kept in a static field; it is
                    // built anew from the asset on every call.
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, false);

                    int size = 80;

                    int x = ((typeIndex) % 6) * size;
                    int y = ((typeIndex) / 6) * size;

                    BitmapFactory.Options opts = new BitmapFactory.Options();

                    return decoder.decodeRegion(new Rect(x, y, x + size, y + size), opts);
                } catch (Exception e) {
                    String logMessage = "Failed to load at X:" + (((typeIndex - 1) % 6) * 80) + " Y:" + (((typeIndex - 1) / 6) * 80);
                    Log.e("PKDX - IconManager", logMessage);
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Rethrows a checked exception without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast is unchecked and erased, so the original exception is thrown as is; the
            // RuntimeException return type only lets callers write throw rethrow(e) so the
            // compiler sees that path end.
            throw (T) thrown;
        }
    }
}
