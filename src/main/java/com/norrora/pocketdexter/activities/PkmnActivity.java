/*
 * Shows the detail screen for one entry loaded into a PokemonData from the launching intent's
 * extras or its data link, tinted with a colour picked from the entry's first type. Five detail
 * fragments share one container and are switched from the bottom navigation. They are created only
 * when first needed and cached in an array, indexed by each fragment's getLayoutId(). Each
 * fragment calls onViewReady with a header view; that view is placed above the container, the
 * layout guideline is moved to fit it, and the header's toolbar becomes the action bar. The
 * options menu toggles favourites, sends the entry to a wearable, opens a tool screen and creates
 * launcher shortcuts.
 */
package com.norrora.pocketdexter.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.FragmentTransaction;

import app.device.DeviceUtils;
import app.pokemon.detail.EvolutionFragment;
import app.pokemon.detail.BasePkmnFragment;
import app.pokemon.detail.PkmnMainFragment;
import app.pokemon.detail.PkmnMovesFragment;
import app.pokemon.detail.SpriteFragment;
import app.pokemon.detail.TypesFragment;
import app.pokemon.model.PokemonData;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.Analytics;
import com.norrora.pocketdexter.tools.FavoritesStore;
import com.norrora.pocketdexter.tools.IconManager;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PkmnActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        BasePkmnFragment.OnViewReadyListener {

    /**
     * Cache of created fragments. Entries are stored at getLayoutId(), but
     * onNavigationItemSelected reads fixed slots (0 main, 1 evolution, 2 types, 3 moves, 4
     * sprite). A fragment whose layout id differs from its slot is therefore recreated on every
     * selection.
     */
    private final BasePkmnFragment[] fragments = new BasePkmnFragment[5];
    /**
     * Passed to every fragment chosen from the navigation as the "lang" argument.
     */
    private final int languageId = 8;
    private PokemonData pkmn;
    private MediaPlayer mediaPlayer;
    private int backgroundColor;
    /**
     * Set only when the screen was opened from a data link, so Back finishes this screen instead
     * of using the default handling.
     */
    private boolean launchedFromLink;
    /**
     * Slot index of the visible fragment in fragments; -1 means nothing has been shown yet.
     */
    private int currentFragmentIndex = -1;

    /**
     * Keeps hue and saturation and scales brightness by 0.6, so a colour with value 1.0 ends at
     * 0.6. Used for the status bar in the dark theme.
     */
    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.6f;
        return Color.HSVToColor(hsv);
    }



    private void showFragment(BasePkmnFragment fragment) {
        // The first fragment replaces whatever the container holds, because there is no previous
        // fragment to hide. notifyViewReady is not called on this path.
        if(currentFragmentIndex == -1) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.pkmn_fragment_view, fragment);
            transaction.commit();
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            BasePkmnFragment last = fragments[currentFragmentIndex];
            // The previous fragment must already be cached under currentFragmentIndex. Both
            // onCreate and onNavigationItemSelected store a fragment before showing it.
            if(last == null) {
                throw new NullPointerException();
            }
            transaction.hide(last);
            // A cached fragment that was added before is only shown again; adding it a second time
            // would put two copies in the container.
            if(fragment.isCreated()) {
                transaction.show(fragment);
            }
            else {
                transaction.add(R.id.pkmn_fragment_view, fragment);
            }
            transaction.commit();

            // Called on every switch after the first, so a fragment that reappears without being
            // recreated still gets the signal.
            fragment.notifyViewReady();
        }
        // Recorded as a layout id, which is then used as the index into fragments on the next
        // switch.
        currentFragmentIndex = fragment.getLayoutId();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        BasePkmnFragment selectedFragment;
        // Any item id that does not match the first four cases, including the sprite item, falls
        // to the default sprite slot.
        switch (item.getItemId()) {
            case R.id.pkmn_nav_evo:
                selectedFragment = fragments[1];
                if(selectedFragment == null)
                    selectedFragment = new EvolutionFragment();
                break;
            case R.id.pkmn_nav_types:
                selectedFragment = fragments[2];
                if(selectedFragment == null)
                    selectedFragment = new TypesFragment();
                break;
            case R.id.pkmn_nav_moves:
                selectedFragment = fragments[3];
                if(selectedFragment == null)
                    selectedFragment = new PkmnMovesFragment();
                break;
            case R.id.pkmn_nav_main:
                selectedFragment = fragments[0];
                if(selectedFragment == null)
                    selectedFragment = new PkmnMainFragment();
                break;
            default:
                selectedFragment = fragments[4];
                if(selectedFragment == null)
                    selectedFragment = new SpriteFragment();
                break;
        }

        // Only an empty slot is filled, so an instance that is already cached is kept.
        if(fragments[selectedFragment.getLayoutId()] == null)
            fragments[selectedFragment.getLayoutId()] = selectedFragment;
        selectedFragment.setPkmn(pkmn);
        // Arguments and the listener are set again on every selection, including for reused
        // fragments.
        Bundle args = new Bundle();
        args.putInt("lang", languageId);
        selectedFragment.setArguments(args);
        selectedFragment.setListener(this);

        showFragment(selectedFragment);
        return true;
    }

    @Override
    public void onBackPressed() {
        if(launchedFromLink)
            finish();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkmn);

        // A missing extra reads as -1, which the checks below treat as "not supplied".
        int pkmnId = getIntent().getIntExtra("pkmnId", -1);
        int formId = getIntent().getIntExtra("formId", -1);
        int navigationId = getIntent().getIntExtra("navigationId", -1);

        String urlString = getIntent().getDataString();
        // A data link is used only when no explicit id was passed. Shortcut intents carry
        // Uri.EMPTY, whose data string is empty rather than null, but they also carry pkmnId, so
        // they skip this branch.
        if(urlString != null && pkmnId == -1) {
            launchedFromLink = true;
            // The national id follows the fixed link prefix
            urlString = urlString.substring(29);
            // Everything after the first 29 characters must be digits; any other text makes
            // parseInt throw NumberFormatException.
            pkmnId = Integer.parseInt(urlString);
            formId = 0;
        }

        // Missing ids are only logged; loading continues with -1.
        if(pkmnId == -1)
            Log.w("PKDX - PkmnActivity", "Activity called with default national id");

        if(formId == -1)
            Log.w("PKDX - PkmnActivity", "Activity called with default flavor id");

        Analytics.shared.logPokemonViewed(this, pkmnId);

        pkmn = new PokemonData(this, pkmnId, formId);
        // The colour resource is looked up by name from the zero-based first type: a type1 of 0
        // gives "background_1". If no such resource exists, getIdentifier returns 0 and getColor
        // throws.
        int backgroundColorId = getResources().getIdentifier("background_" + (pkmn.getType1() + 1), "color", getPackageName());
        backgroundColor = ContextCompat.getColor(this, backgroundColorId);

        BasePkmnFragment initialFragment;
        // navigationId 1 opens evolutions, 2 opens types, and any other value, including -1, opens
        // the main fragment.
        if(navigationId == 1) {
            initialFragment = new EvolutionFragment();
        }
        else if(navigationId == 2) {
            initialFragment = new TypesFragment();
        }
        else
            initialFragment = new PkmnMainFragment();

        initialFragment.setListener(this);
        initialFragment.setPkmn(pkmn);

        // Cached before showing, so the first switch can find it and hide it.
        fragments[initialFragment.getLayoutId()] = initialFragment;
        showFragment(initialFragment);

        getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));

        BottomNavigationView navigation = findViewById(R.id.pkmn_navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        // In the dark theme the navigation bar takes the type colour and the status bar a darker
        // shade of it. Otherwise both use the theme's action colour.
        if(ThemeManager.isDarkTheme()) {
            if(DeviceUtils.Companion.isLiteFlavor())
                getWindow().setStatusBarColor(darkenColor(backgroundColor));
            navigation.setBackgroundColor(backgroundColor);
            getWindow().setStatusBarColor(darkenColor(backgroundColor));
        }
        else {
            navigation.setBackgroundColor(ThemeManager.getActionColor());
            getWindow().setStatusBarColor(ThemeManager.getActionColor());
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pkmn, menu);

        // Makes icons visible for items placed in the overflow menu; this uses AppCompat's
        // internal MenuBuilder, hence the RestrictedApi suppression.
        if(menu instanceof MenuBuilder)
            ((MenuBuilder)menu).setOptionalIconsVisible(true);

        // Item 0 of menu_pkmn is taken to be the favourite toggle. Its icon shows the stored state
        // for this id and form.
        if(FavoritesStore.INSTANCE.isFavorite(this, pkmn.getPokemonId(), pkmn.getForm()))
            menu.getItem(0).setIcon(R.drawable.ic_favorite_full_24dp);
        else
            menu.getItem(0).setIcon(R.drawable.ic_favorite_empty_24dp);

        int count = menu.size();
        for(int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            Drawable iconDrawable = item.getIcon();
            if(iconDrawable != null) {
                // Mutating first keeps the tint from changing other users of the same shared
                // drawable state.
                iconDrawable.mutate();
                iconDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ThemeManager.getPrimaryColor(), BlendModeCompat.SRC_IN));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pkmn_catch:
                // Consumed without further action
                break;
            case R.id.pkmn_favorite: {
                boolean isFavorite = FavoritesStore.INSTANCE.isFavorite(this, pkmn.getPokemonId(), pkmn.getForm());
                // setFavorite returns 0 on success. For example, adding to a non-favourite with
                // result 0 shows the "added" toast and the full icon. A result of 5 shows the
                // "maximum reached" toast. Any other non-zero result changes nothing visible.
                int currentId = FavoritesStore.INSTANCE.setFavorite(this, pkmn.getPokemonId(),
                        pkmn.getForm(), !isFavorite);
                int resId;
                // The else branch also covers a successful removal, where the result is 0 and
                // isFavorite was true.
                if(currentId == 0 && !isFavorite) {
                    Analytics.shared.logFavoriteCreated(this, pkmn.getPokemonId());
                    Toast.makeText(this, getString(R.string.pkmn_favorite_added, pkmn.getName()), Toast.LENGTH_SHORT).show();
                    PokedexActivity.Companion.requestNavRefresh();
                    resId = R.drawable.ic_favorite_full_24dp;
                } else {
                    if (currentId != 0) {
                        if (currentId == 5)
                            Toast.makeText(this, R.string.pkmn_favorite_max, Toast.LENGTH_SHORT).show();
                        // Leaving the switch here skips setIcon, so the icon keeps its old state.
                        break;
                    }
                    Toast.makeText(this, getString(R.string.pkmn_favorite_removed, pkmn.getName()), Toast.LENGTH_SHORT).show();
                    PokedexActivity.Companion.requestNavRefresh();
                    resId = R.drawable.ic_favorite_empty_24dp;
                }

                item.setIcon(resId);
                break;
            }
            case R.id.pkmn_send_wearable: {
                sendPokemonMessage(pkmn.getPokemonId(), pkmn.getForm());
                View container = findViewById(R.id.pkmn_container_layout);
                String message = getString(R.string.pkmn_sent_watch, pkmn.getName());
                // The confirmation snackbar is shown right after the send call, without a result
                // being checked.
                makeSnackbar(container, message, Snackbar.LENGTH_LONG).show();
                break;
            }
            case R.id.pkmn_catch_rate: {
                Intent toolIntent = new Intent(this, ToolActivity.class);
                toolIntent.putExtra("pkmnId", pkmn.getPokemonId());
                toolIntent.putExtra("formId", pkmn.getForm());
                startActivity(toolIntent);
                break;
            }
            case R.id.pkmn_shortcut: {
                AlertDialog.Builder dialogBuilder;
                // Dynamic shortcuts need API 25 (N_MR1); older devices get an explanatory dialog
                // instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    BitmapDrawable pkmnDrawable = IconManager.spriteLoader.loadMiniSprite(this, pkmn.getPokemonId(),
                            pkmn.getForm());
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                    String pkmnName = pkmn.getDisplayName(this);
                    if(shortcutManager == null)
                        return true;

                    // Existing shortcuts are matched by their id, which is the display name. Two
                    // forms with the same display name therefore count as the same shortcut.
                    List<ShortcutInfo> currentShortcuts = shortcutManager.getDynamicShortcuts();
                    boolean foundShortcut = false;
                    for (ShortcutInfo s : currentShortcuts) {
                        if (Objects.equals(s.getId(), pkmnName)) {
                            foundShortcut = true;
                            break;
                        }
                    }

                    if(foundShortcut) {
                        dialogBuilder = AlertDialogsKt.createThemedDialog(this);
                        dialogBuilder.setTitle(R.string.pkmn_shortcut_exists);
                        dialogBuilder.setMessage(getString(R.string.pkmn_shortcut_exists_message, pkmnName));
                        dialogBuilder.setNegativeButton("OK", null);
                    }
                    else if(currentShortcuts.size() == 3) {
                        dialogBuilder = AlertDialogsKt.createThemedDialog(this);
                        dialogBuilder.setTitle(R.string.pkmn_shortcut_max);
                        dialogBuilder.setMessage(R.string.pkmn_shortcut_max_message);
                        dialogBuilder.setNegativeButton(R.string.pkmn_shortcut_later, null);
                        dialogBuilder.setPositiveButton(R.string.pkmn_shortcut_manage, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                Intent shortcutIntent = new Intent(PkmnActivity.this.getBaseContext(), SettingsActivity.class);
                                shortcutIntent.putExtra("action", 5);
                                PkmnActivity.this.startActivity(shortcutIntent);
                            }
                        });
                    }
                    else {
                        // ShortcutManager requires each shortcut intent to have an action, hence
                        // ACTION_VIEW with an empty URI. The id and form go in extras, which
                        // onCreate reads ahead of the link.
                        Intent shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.EMPTY, this, PkmnActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        shortcutIntent.putExtra("pkmnId", pkmn.getPokemonId());
                        shortcutIntent.putExtra("formId", pkmn.getForm());

                        ShortcutInfo.Builder dynamicShortcutBuilder = new ShortcutInfo.Builder(this, pkmnName)
                                .setShortLabel(pkmnName)
                                .setLongLabel(pkmnName)
                                .setIntents(new Intent[] {shortcutIntent});

                        // Uses the mini sprite loaded above as the launcher icon.
                        dynamicShortcutBuilder.setIcon(Icon.createWithBitmap(pkmnDrawable.getBitmap()));

                        ShortcutInfo dynamicShortcut = dynamicShortcutBuilder.build();

                        shortcutManager.addDynamicShortcuts(Collections.singletonList(dynamicShortcut));
                        Analytics.shared.logShortcutCreated(this, pkmn.getPokemonId());
                        View container = findViewById(R.id.pkmn_container_layout);
                        Snackbar snackbar = makeSnackbarFromResId(container, R.string.pkmn_shortcut_success, Snackbar.LENGTH_LONG);
                        snackbar.setAction("OK", null);
                        snackbar.show();
                        // Returns here because no dialog was built on the success path.
                        return true;
                    }
                }
                else {
                    dialogBuilder = AlertDialogsKt.createThemedDialog(this);
                    dialogBuilder.setTitle(R.string.pkmn_shortcut_not_available);
                    dialogBuilder.setMessage(R.string.pkmn_shortcut_not_available_message);
                    dialogBuilder.setPositiveButton("OK", null);
                }

                // Reached by the three dialog paths: duplicate, limit reached, and unsupported API
                // level.
                dialogBuilder.show();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player's resources whenever the screen leaves the foreground.
        if(mediaPlayer != null)
            mediaPlayer.release();
    }

    @Override
    public void onViewReady(View headerView) {
        LinearLayout headerLayout = findViewById(R.id.pkmn_fragment_header);
        // Only one header is shown at a time; the previous fragment's header is removed first.
        headerLayout.removeAllViews();
        headerLayout.addView(headerView);

        Guideline guideline = findViewById(R.id.pkmn_fragment_guide);
        ConstraintLayout currentLayout = findViewById(R.id.pkmn_container_layout);

        ConstraintSet currentSet = new ConstraintSet();
        // A header without item_pkmn_icon is treated as the evolution header and gets a 56dp
        // guideline offset. Every other header gets 170dp.
        boolean isEvoGuide = headerView.findViewById(R.id.item_pkmn_icon) == null;
        int marginValue = DeviceUtils.dpToPx(isEvoGuide ? 56f : 170f);

        // Cloning the live layout keeps all its other constraints; applying an empty set would
        // drop them.
        currentSet.clone(currentLayout);
        currentSet.setGuidelineBegin(guideline.getId(), marginValue);
        currentSet.applyTo(currentLayout);

        Toolbar toolbar = headerView.findViewById(R.id.pkmn_header_toolbar);
        // Each new header provides its own toolbar, so the action bar is rebound on every call.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        if (actionBar != null)
            actionBar.setTitle("");

        // Theme id 2 uses the theme's action colour; every other theme uses the type background
        // colour.
        if(ThemeManager.getThemeId() != 2) {
            if (actionBar != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        else {
            if (actionBar != null)
                actionBar.setBackgroundDrawable(new ColorDrawable(ThemeManager.getActionColor()));
        }
    }
}
