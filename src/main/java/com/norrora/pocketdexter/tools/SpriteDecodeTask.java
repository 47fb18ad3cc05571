/*
 * Decodes one square tile from a sprite sheet off the UI thread, then posts the resulting drawable
 * to an ImageView on the UI thread. loadSpriteInto builds it with the already-adjusted sheet
 * index, the tile size and an opened decoder.
 */
package com.norrora.pocketdexter.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

class SpriteDecodeTask implements Runnable {
    /**
     * Holds the 1-based sheet index; only its element is read, once, when run starts.
     */
    final kotlin.jvm.internal.Ref.IntRef position;
    final int size;
    final BitmapRegionDecoder decoder;
    final Activity activity;
    final ImageView icon;

    SpriteDecodeTask(kotlin.jvm.internal.Ref.IntRef position, int size, BitmapRegionDecoder bitmapRegionDecoder, Activity activity, ImageView imageView) {
        this.position = position;
        this.size = size;
        this.decoder = bitmapRegionDecoder;
        this.activity = activity;
        this.icon = imageView;
    }


    public final void run() {
        Bitmap bm;
        // Index from 1 on a 25-wide grid: position.element 26 at 96 px gives x 0, y 96.
        int x = ((this.position.element - 1) % 25) * this.size;
        int y = ((this.position.element - 1) / 25) * this.size;
        bm = this.decoder.decodeRegion(new Rect(x, y, x + this.size, y + this.size), new BitmapFactory.Options());
        final BitmapDrawable drawable = new BitmapDrawable(this.activity.getResources(), bm);
        // Disables bilinear filtering so the small pixel-art tile keeps hard edges when the view
        // scales it up.
        drawable.setFilterBitmap(false);

        // The ImageView may only be touched on the UI thread, so the decoded drawable is handed
        // over there.
        this.activity.runOnUiThread(new Runnable() {
            public final void run() {
                icon.setImageDrawable(drawable);
            }
        });
    }
}
