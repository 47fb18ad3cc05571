/*
 * Draws a trainer image and a creature image side by side, scaled so their heights match the ratio
 * of the shown height to the trainer height from settings. loadPokemon computes that ratio, then
 * either decodes the image file from the app's cache folder or fetches it first and decodes it on
 * success, calling invalidate once decoding is done. onMeasure records the view size. onDraw uses
 * the ratio, the view size and both images' height-to-width aspects to place them, and draws
 * nothing until the creature bitmap exists.
 */
package com.norrora.pocketdexter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.Downloader;
import com.norrora.pocketdexter.tools.ThemeManager;

import java.io.File;
import java.util.Locale;

/**
 * Used to render pokemon size comparison.
 * The pokemon is rendered next to the trainer with scale applied depending on its size.
 */
public final class SizeComparator extends View {
    /**
     * Decoded once from resources in the constructor; trainerAspect is its height divided by its
     * width.
     */
    private final Bitmap trainerBitmap;
    private final float trainerAspect;
    private final int trainerHeight;

    /**
     * Height-to-width ratio of the loaded creature image; it stays 1 until a bitmap decodes.
     */
    private float loadedAspect = 1;
    private int scaledHeight;
    private float screenScale = 1;

    private float viewHeight;
    private float viewWidth;

    private final RectF trainerRect = new RectF();
    private final RectF pictureRect = new RectF();

    /**
     * Null until loadPokemon decodes a file, and onDraw draws nothing while it is null.
     */
    private Bitmap cachedBitmap;
    /**
     * Read once at construction, so a theme change only shows in a newly created view.
     */
    private final boolean darkMode = ThemeManager.isDarkTheme();
    private final Paint picturePaint = new Paint();
    private final Paint tintPaint = new Paint();

    public SizeComparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        trainerHeight = AppSettings.getCharacterHeight(getContext());
        Bitmap charPicture = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.trainer);
        trainerAspect = (float)charPicture.getHeight() / charPicture.getWidth();

        picturePaint.setFilterBitmap(true);
        if (darkMode) {
            tintPaint.setFilterBitmap(true);
            // In dark mode the trainer is drawn through this filter; SRC_IN keeps the image's
            // shape and replaces its colors with one solid dark color.
            tintPaint.setColorFilter(new PorterDuffColorFilter(0xFF202020, PorterDuff.Mode.SRC_IN));
        }

        trainerBitmap = charPicture;
    }

    /**
     * Calculates the height used to display the pokemon, corrected for some species.
     *
     * @param id    Pokédex ID
     * @param form  Form to render
     * @param H     its height
     * @return      Height to display
     */
    private float scaleForType(int id, int form, int H) {
        // Per-species correction of the displayed height
        switch (id) {
            // Listed ids get a fixed multiplier on H; for example, an id in the .5f group with H
            // 120 returns 60.
            case 23: case 24: case 95:
            case 336:
            case 148: case 367: case 368:
                return H * .5f;
            case 130:
            case 497:
            case 779: case 147:
                return H * .6f;
            case 208:
                return H * .73f;
            case 350:
                return H * .4f;
            case 727: case 773:
                return H * 1.3f;
            // Any other id keeps its height unchanged.
            default:
                return H;
        }
    }

    /**
     * Starts the pokemon size comparator by loading the Pokémon image.
     * This method loads image from determined location and downloads this image if it isn't there.
     *
     * @param id    Pokémon ID
     * @param form  Pokémon form
     * @param H     Pokémon height
     */
    public void loadPokemon(int id, int form, int H) {
        // screenScale is the shown height relative to the trainer height. For example,
        // scaledHeight 102 against trainerHeight 170 gives 0.6.
        scaledHeight = (int) scaleForType(id, form, H);
        screenScale = (float) scaledHeight / trainerHeight;

        final File file = artFile(id, form);
        File dir = file.getParentFile();

        // Creates the arts folder on first use so the file has a place to be written.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!file.exists()) {
            Downloader downloader = new Downloader(file, new Downloader.DownloadListener() {
                @Override
                public void onSuccess() {
                    // If decoding fails, cachedBitmap becomes null and onDraw draws nothing; on
                    // failure nothing is changed.
                    cachedBitmap = BitmapFactory.decodeFile(file.getPath());
                    if (cachedBitmap != null) {
                        loadedAspect = (float)cachedBitmap.getHeight() / cachedBitmap.getWidth();
                    }
                    invalidate();
                }

                @Override
                public void onFailure() {}
            }, true);

            // The URL appends a path to the sprite_host string resource and pads the id to three
            // digits, so 7 becomes 007.
            String url = String.format(getContext().getString(R.string.sprite_host) + "/pokemon/gen7/sunmoon/%03d.png",
                    id);
            downloader.execute(url);

        } else if (file.exists()) {
            // The file is already cached, so it is decoded directly without a download.
            cachedBitmap = BitmapFactory.decodeFile(file.getPath());
            if (cachedBitmap != null) {
                loadedAspect = (float)cachedBitmap.getHeight() / cachedBitmap.getWidth();
            }
            invalidate();
        }

    }

    /**
     * The file name packs id and form into one number, (id << 12) + (form << 4); id 25 with form 1
     * gives 25 * 4096 + 16 = 102416, so the file is arts/102416.png under the cache folder.
     * Locale.ENGLISH keeps ASCII digits whatever the device locale.
     */
    public File artFile(int id, int form) {
        File cache = getContext().getCacheDir();
        final String artPath = cache.getPath() + "/arts";
        String artFilePath = String.format(Locale.ENGLISH, "%d.png", (id << 12) + (form << 4));
        return new File(artPath, artFilePath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cachedBitmap != null) {
            // Whichever figure is taller fills the view height and the other is scaled by
            // screenScale relative to it; both are bottom-aligned. Equal heights take the second
            // branch.
            if (trainerHeight > scaledHeight) {
                trainerRect.set(0, 0, viewHeight / trainerAspect, viewHeight);
                // The trainer is offset to 60 percent of the width left beside it and the creature
                // below to 40 percent, so the trainer sits right of the creature.
                trainerRect.offsetTo((viewWidth - viewHeight / trainerAspect) * .6f, 0);
                if (canvas != null) {
                    canvas.drawBitmap(trainerBitmap, null, trainerRect, darkMode ? tintPaint : picturePaint);
                }

                // Creature height is viewHeight * screenScale; with viewHeight 300 and screenScale
                // 0.6 it is 180 tall, with its top at 120.
                final float scaledHeight = viewHeight * screenScale;
                final float adjustedWidth = scaledHeight / loadedAspect;
                pictureRect.set(0, 0, adjustedWidth, scaledHeight);
                pictureRect.offsetTo((viewWidth - adjustedWidth) * .4f, viewHeight - scaledHeight);
                if (canvas != null) {
                    canvas.drawBitmap(cachedBitmap, null, pictureRect, picturePaint);
                }
            } else {
                // Here the creature is at least as tall, so the trainer shrinks by 1 /
                // screenScale. With viewHeight 300 and screenScale 2, the trainer is 150 tall with
                // its top at 150 at the left edge, while the creature fills the height at the
                // right edge.
                final float scaledHeight = viewHeight / screenScale;
                final float adjustedWidth = scaledHeight / trainerAspect;
                trainerRect.set(0, 0, adjustedWidth, scaledHeight);
                trainerRect.offsetTo(0, viewHeight - scaledHeight);
                if (canvas != null) {
                    canvas.drawBitmap(trainerBitmap, null, trainerRect, darkMode ? tintPaint : picturePaint);
                }

                pictureRect.set(0, 0, viewHeight / loadedAspect, viewHeight);
                pictureRect.offsetTo((viewWidth - viewHeight / loadedAspect), 0);
                if (canvas != null) {
                    canvas.drawBitmap(cachedBitmap, null, pictureRect, picturePaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured size; the spec sizes are kept for onDraw whatever their modes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }
}
