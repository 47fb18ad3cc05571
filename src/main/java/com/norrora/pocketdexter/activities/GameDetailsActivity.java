/*
 * Shows one game's detail screen, driven by the "game" string extra. The id is derived from that
 * extra by removing its "game_" prefix and the game is looked up by art in the default language.
 * A missing game ends the screen with a cancelled result that carries the id. A found game is logged, then its console
 * icon, name, release year and description are shown in theme colours, and each of its art images
 * is added to a row beneath. The options menu has one item that opens a dialog from
 * createThemedDialog.
 */
package com.norrora.pocketdexter.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.pokemon.model.Game;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.Analytics;
import com.norrora.pocketdexter.tools.AppSettings;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.AlertDialogsKt;

import java.io.IOException;
import java.io.InputStream;

public final class GameDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        setSupportActionBar((Toolbar) findViewById(R.id.game_info_toolbar));
        ActionBar supportActionBar = getSupportActionBar();

        // Both action bar calls are skipped whenever getSupportActionBar() returns null.
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.game_info_coordinator).setBackgroundColor(ThemeManager.getBackgroundTint());
        findViewById(R.id.game_info_appbar).setBackgroundColor(ThemeManager.getActionColor());

        String game = getIntent().getStringExtra("game");
        // A missing extra is never dereferenced; the lookup just receives the empty id instead.
        String game_id = game != null ? game.replace("game_", "") : "";
        Game game_obj = Game.Companion.getGameByArt(this, game_id, AppSettings.getDefaultLanguage());

        // A null game means the id matched nothing. The caller gets RESULT_CANCELED with the id
        // under "game" and the screen backs out. The return keeps the rest of onCreate from using
        // the null object.
        if (game_obj == null) {
            Intent data = new Intent();
            data.putExtra("game", game_id);
            setResult(Activity.RESULT_CANCELED, data);
            onBackPressed();

            return;
        }

        // Logged only for a game that was found, using the derived id.
        Analytics.shared.logGameViewed(this, game_id);
        int console;

        // Console icon for the game's device
        switch(game_obj.getDevice()) {
            // Devices 1 to 5 each have their own icon; every other value, zero and negatives
            // included, falls to the default icon.
            case 1:
                console = R.drawable.gb;
                break;
            case 2:
                console = R.drawable.gbc;
                break;
            case 3:
                console = R.drawable.gba;
                break;
            case 4:
                console = R.drawable.ds;
                break;
            case 5:
                console = R.drawable.nintendo_3ds;
                break;
            default:
                console = R.drawable.nintendo_switch;
        }

        ((ImageView) findViewById(R.id.game_info_console)).setImageDrawable(ContextCompat.getDrawable(this, console));
        TextView title = findViewById(R.id.game_info_title);
        title.setText(game_obj.getName());
        title.setTextColor(ThemeManager.getTextPrimaryColorValue());
        TextView year = findViewById(R.id.game_info_year);
        year.setText(String.valueOf(game_obj.getReleaseYear()));
        year.setTextColor(ThemeManager.getTextPrimaryColorValue());
        TextView resume = findViewById(R.id.game_info_resume);
        resume.setText(game_obj.getDescription());
        resume.setTextColor(ThemeManager.getTextPrimaryColorValue());

        // The test is true on every API level from O upward, since 29 is above O.
        // setJustificationMode only exists from O, so older devices keep unjustified text.
        if (Build.VERSION.SDK_INT >= 29 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            resume.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        LinearLayout game_info_layout = findViewById(R.id.game_info_layout);

        // One image per art, named from getArt() plus the zero-based index. A game with art "x"
        // and a count of 3 loads arts/x0.png, arts/x1.png and arts/x2.png; a count of zero adds
        // nothing.
        for (int i = 0; i < game_obj.getGameCount(); i++) {
            ImageView image = new ImageView(this);
            // Width wraps, but weight 1 lets the images split the row's spare width evenly at full
            // row height, and CENTER_CROP fills each slot without distortion.
            image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            try (InputStream stream = getAssets().open("arts/" + game_obj.getArt() + i + ".png")) {
                image.setImageDrawable(Drawable.createFromStream(stream, null));

                // Dark theme dims the art less (0.9 alpha) than light theme (0.6).
                if (ThemeManager.isDarkTheme()) {
                    image.setAlpha(0.9f);
                } else {
                    image.setAlpha(0.6f);
                }

                game_info_layout.addView(image);
            } catch (IOException err) {
                // An art file that cannot be opened is logged and its slot is skipped, so the row
                // just has fewer images.
                err.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu_game_info item; the superclass result then decides whether the menu is
        // shown.
        getMenuInflater().inflate(R.menu.menu_game_info, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the menu_game_info item is handled here. It passes games_credits and
        // games_disclaimer to the themed builder and consumes the event with true; any other item
        // goes to the superclass.
        if (menuItem.getItemId() == R.id.menu_game_info) {
            final AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(this);
            builder.setTitle(R.string.games_credits);
            builder.setMessage(R.string.games_disclaimer);

            builder.setPositiveButton("OK", null);
            builder.show();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
