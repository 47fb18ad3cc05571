/*
 * Lists the games of generations 1 to 8, one themed card per generation with a titled row of game
 * tiles, and opens GameDetailsActivity for a tapped tile. Each tile has two images, art and
 * artBuffer. The games, arts and artBuffers lists share one index per tile in build order, and
 * indexes holds the art number each tile shows. While resumed, GameArtCycler runs on the main
 * thread every game_fade_animation milliseconds, loading each multi-art game's next image into its
 * buffer and fading it in; ArtFadeListener then copies it into the art view and hides the buffer.
 */
package com.norrora.pocketdexter.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.device.DeviceUtils;
import app.pokemon.model.Game;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.IconManager;
import com.norrora.pocketdexter.tools.ThemeManager;

import java.io.InputStream;
import java.util.ArrayList;

public final class GameListActivity extends BaseActivity {

    /**
     * Bound to the main looper, so the cycler and the view changes it makes run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onResume and cleared in onPause; the cycler reads it to decide whether to work and
     * repost.
     */
    private boolean isResumed;
    private GameListActivity.GameArtCycler cycler = new GameArtCycler();
    /**
     * games, artBuffers and arts are parallel: entry i of each belongs to the same tile, because
     * all three are appended in the same inner loop.
     */
    private ArrayList<Game> games = new ArrayList();
    private ArrayList<ImageView> artBuffers = new ArrayList();
    private ArrayList<ImageView> arts = new ArrayList();
    /**
     * Created in onCreate once all games are known, with one slot per game. Every slot starts at 0
     * to match the art 0 loaded first.
     */
    private int[] indexes;
    /**
     * 96 dp converted to pixels, the target size handed to decodeSampled for every art.
     */
    private int artSize = DeviceUtils.dpToPx(96.0F);

    protected void onCreate(Bundle savedInstanceState) {
        // Any throwable, including an IOException from opening an asset, leaves onCreate unchanged
        // through rethrow.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game_list);
            LinearLayout gameListLayout = findViewById(R.id.game_list_layout);
            LinearLayout rowLayout = findViewById(R.id.game_list_root_layout);
            rowLayout.setBackgroundColor(ThemeManager.getDividerColor());

            for(int i = 1; i <= 8; ++i) {
                View genView = getLayoutInflater().inflate(R.layout.layout_game_container, gameListLayout, false);
                ((LinearLayout)genView.findViewById(R.id.game_layout)).setBackgroundColor(ThemeManager.getDividerColor());
                ((CardView)genView.findViewById(R.id.game_layout_card)).setCardBackgroundColor(ThemeManager.getDividerColor());
                TextView gameLayoutTitle = genView.findViewById(R.id.game_layout_title);
                gameLayoutTitle.setText(getString(R.string.games_generation, i));
                gameLayoutTitle.setBackgroundColor(ThemeManager.getBackgroundTint());
                gameLayoutTitle.setTextColor(ThemeManager.getTextPrimaryColorValue());
                LinearLayout gameContainer = genView.findViewById(R.id.game_layout_container);
                gameContainer.setBackgroundColor(ThemeManager.getBackgroundTint());
                // The local list shadows the field. Its games are appended to this.games, so the
                // global order is generation order, matching the order tiles are added to arts and
                // artBuffers.
                ArrayList<Game> games = Game.Companion.getGamesByGeneration(this, i, AppSettings.getDefaultLanguage());
                this.games.addAll(games);
                int gamesSize = games.size();

                for(int j = 0; j < gamesSize; ++j) {
                    View gameView = getLayoutInflater().inflate(R.layout.item_game, gameContainer, false);
                    gameView.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    Game game = games.get(j);
                    TextView gameName = gameView.findViewById(R.id.game_title);
                    gameName.setTextColor(ThemeManager.getTextPrimaryColorValue());
                    gameName.setText(game.getName());
                    ImageView artBuffer = gameView.findViewById(R.id.game_art_buffer);
                    this.artBuffers.add(artBuffer);
                    ImageView art = gameView.findViewById(R.id.game_art);
                    this.arts.add(art);

                    // Each tile starts on its first art, index 0; try-with-resources closes the
                    // asset stream after decoding.
                    try (InputStream stream = getAssets().open("arts/" + game.getArt() + "0.png")) {
                        IconManager.SpriteLoader spriteLoader = IconManager.spriteLoader;
                        art.setImageBitmap(spriteLoader.decodeSampled(stream, this.artSize));
                    }

                    // game is a per-iteration local, so each listener opens details for its own
                    // tile. The art name is sent as the "game" extra that GameDetailsActivity
                    // reads.
                    gameView.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View it) {
                            Intent intent = new Intent(GameListActivity.this, GameDetailsActivity.class);
                            intent.putExtra("game", game.getArt());
                            startActivity(intent);
                        }
                    });

                    gameContainer.addView(gameView);
                }

                gameListLayout.addView(genView);
            }

            this.indexes = new int[this.games.size()];
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void onPause() {
        super.onPause();
        // The pending cycler run is removed, which stops the loop; onResume posts a new one.
        this.isResumed = false;
        this.handler.removeCallbacks(this.cycler);
    }

    protected void onResume() {
        super.onResume();
        // The flag is set before posting so the first run proceeds; that first tick comes
        // game_fade_animation ms later.
        this.isResumed = true;
        this.handler.postDelayed(this.cycler, this.getIntegerResource(R.integer.game_fade_animation));
    }

    // Lets checked exceptions such as IOException pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the throwable itself is thrown. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Inner rather than static, so it reads the activity's lists, flag and assets directly.
     */
    class GameArtCycler implements Runnable {
        public final void run() {
            try {
                if (isResumed) {
                    int i = 0;

                    for(int gamesSize = games.size(); i < gamesSize; ++i) {
                        Bitmap bitmap = null;

                        Game game = games.get(i);
                        ImageView artBuffer = artBuffers.get(i);
                        ImageView art = arts.get(i);
                        // A game with only one art never changes, so its index and views are left
                        // alone.
                        if (game.getGameCount() != 1) {
                            // Step to the game's next art, wrapping around after the last one
                            if (indexes[i] == game.getGameCount() - 1) {
                                // With a count of 3, the index goes 0, 1, 2, then back to 0 here.
                                indexes[i] = 0;
                            } else {
                                ++indexes[i];
                            }

                            // For art "x" at index 2 this is "x2", read from arts/x2.png.
                            String artName = game.getArt() + indexes[i];

                            try (InputStream stream = getAssets().open("arts/" + artName + ".png")) {
                                IconManager.SpriteLoader spriteLoader = IconManager.spriteLoader;
                                bitmap = spriteLoader.decodeSampled(stream, artSize);
                                artBuffer.setImageBitmap(bitmap);
                            }

                            // The buffer fades from transparent to opaque over game_fade_duration
                            // ms. fillBefore and fillAfter hold alpha 0 before the fade and 1
                            // after it, so there is no flash at either end.
                            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
                            animation.setDuration(getIntegerResource(R.integer.game_fade_duration));
                            animation.setInterpolator(new AccelerateDecelerateInterpolator());
                            animation.setFillBefore(true);
                            animation.setFillAfter(true);
                            // The listener receives this tick's bitmap, so when the fade
                            // finishes it copies the bitmap just decoded for this tile.
                            animation.setAnimationListener(new GameListActivity.ArtFadeListener(artBuffer, art, bitmap));
                            artBuffer.startAnimation(animation);
                        }
                    }

                    // Reposted only inside the isResumed branch, so a paused screen's chain ends
                    // at this run.
                    handler.postDelayed(this, getIntegerResource(R.integer.game_fade_animation));
                }
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }
    }

    /**
     * Static, holding only the two views and the bitmap of a single fade.
     */
    static final class ArtFadeListener implements Animation.AnimationListener {
        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            // The buffer is shown as the fade begins so the incoming image is visible while its
            // alpha rises.
            artBuffer.setVisibility(View.VISIBLE);
        }

        public void onAnimationEnd(Animation animation) {
            // The art view gets the new bitmap before the buffer is hidden, so the tile never
            // falls back to the old image; the art's alpha is then reset to full.
            art.setImageBitmap(bitmap);
            artBuffer.setVisibility(View.GONE);
            art.setAlpha(1.0F);
        }

        ArtFadeListener(ImageView artBuffer, ImageView art, Bitmap bitmap) {
            this.artBuffer = artBuffer;
            this.art = art;
            this.bitmap = bitmap;
        }

        final ImageView artBuffer;
        final ImageView art;
        final Bitmap bitmap;
    }
}
