/*
 * Runs the main Pokédex screen: a searchable, sortable list of Pokémon with a navigation drawer
 * that links to the other screens and lists favorites. onCreate picks the source of the list from
 * the launch extras (region, ability, egg group or move). It fills pkmns either at once or through
 * a loader callback posted back to the UI thread. PokemonAdapter always draws pkmnsFiltered, which
 * search results, FilterActivity results and the dex picker replace. Generation or first-letter
 * sections for fast scroll are rebuilt from pkmns through rebuildSections. Billing, in-app update
 * checks, theming and team dialogs hang off the drawer and the list items.
 */
package com.norrora.pocketdexter.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import app.device.DeviceUtils
import com.norrora.pocketdexter.R
import app.pokemon.model.Ability
import app.pokemon.model.Move
import app.pokemon.model.BattlePokemon
import app.pokemon.model.PokemonData
import app.pokemon.model.PokemonInfo
import app.pokemon.model.Team
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.FavoritesStore
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.LocalDexReader
import com.norrora.pocketdexter.tools.PokemonListLoader
import com.norrora.pocketdexter.tools.PokemonQuery
import com.norrora.pocketdexter.tools.TeamHelper
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.TeamSnackbar
import com.norrora.pocketdexter.ui.AlertDialogsKt.createThemedDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale

/**
 * Every list change follows one pattern: replace pkmns and pkmnsFiltered, then call setupList or
 * rebuildSections, each of which ends in an adapter notify. Both lists are read and replaced on
 * the UI thread, except that the search Filter reads pkmns from its worker thread.
 */
class PokedexActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Which dex the list shows: 0 is the national dex, 1 is the single dex of the second picker
     * entry, and 2..16 are per-game dexes grouped in showDexDialog. getView numbers rows by
     * nationalId only when this is 0.
     */
    private var dexSelected = 0
    /**
     * Region extra from the launch intent, -1 when absent; 0..7 pick one national id range in
     * onCreate, and only -1 turns on fast scroll in setupList.
     */
    private var region = 0
    /**
     * Language id passed to every name query, to LocalDexReader and to the favorite entries.
     */
    private var languageId = 0
    /**
     * Read from AppSettings.getDefaultLanguage but passed as the version argument to loaders,
     * Ability, Move and descriptions.
     */
    private var gameVersion = 0
    /**
     * Sort order returned by FilterActivity; 1 gives first-letter sections, and any value above 1
     * shows the measure column and the filter tag.
     */
    private var orderId = 0
    /**
     * True only when no ability, egg group or move extra was given; only then does back need a
     * second press to leave.
     */
    private var isDefaultList = false

    // Views
    private val drawerLayout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    /**
     * Anchor view for every snackbar this screen shows.
     */
    private val pokedexContainer by lazy { findViewById<View>(R.id.pokedex_container) }
    private val pokedexList by lazy { findViewById<ListView>(R.id.pokedex_list) }

    // Data
    private var searchView: SearchView? = null
    /**
     * Full list for the current source; search filters and section building read this one.
     */
    private var pkmns = ArrayList<PokemonInfo>()
    /**
     * List the adapter draws. It is often the same object as pkmns, so code replaces it with a new
     * list rather than mutating it.
     */
    private var pkmnsFiltered = ArrayList<PokemonInfo>()
    private val pokemonAdapter = PokemonAdapter()
    // One Filter serves every query, so an older result never publishes after a newer one.
    private val pokemonFilter by lazy { pokemonAdapter.filter }
    /**
     * Section labels handed to the fast scroller through getSections; empty when no sections
     * apply.
     */
    private var sectionNames: Array<Any> = arrayOf()
    /**
     * Start row of each section in sectionNames, index for index.
     */
    private var sectionPositions: IntArray = intArrayOf()
    /**
     * Time of the last back press that showed the exit toast; 0 until the first one.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Created on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Handles three request codes started here: 396 from the donation entry, 2335 from the
     * settings icon and 4895 from the filter menu item. Any other code only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Looked up on every call rather than cached, since a result can arrive before or after
        // onCreate finished setting the tag.
        val proFilterTag = findViewById<TextView>(R.id.pokedex_filter)

        // Donation result
        if (requestCode == 396 && resultCode == 3) {
            // Only resultCode 3 from the donation screen shows this dialog; other donation results
            // are ignored here.
            val donateFailDialog = createThemedDialog(this)
            donateFailDialog.setTitle(R.string.donation_failed_title)
            donateFailDialog.setMessage(R.string.donation_failed_message)
            donateFailDialog.setPositiveButton("OK", null)
            donateFailDialog.show()
        }

        // When settings change, PokedexActivity restarts with appReset and this screen finishes.
        if (requestCode == 2335 && resultCode == Activity.RESULT_OK) {
            // The screen is relaunched with the appReset extra and this instance finishes, so
            // settings take effect through a fresh onCreate instead of in-place updates.
            val refresh = Intent(this, PokedexActivity::class.java)
            refresh.putExtra("appReset", true)
            startActivity(refresh)
            finish()
        } else if (requestCode == 4895 && resultCode == Activity.RESULT_OK) { // Filter request succeed

            // RESULT_OK for 4895 assumes the result intent is present; a missing "filter" array
            // becomes an empty list below rather than a crash.
            val parcelablePkmn = data!!.getParcelableArrayExtra("filter")
            orderId = data.getIntExtra("orderId", 0)

            val filteredPokemon = parcelablePkmn ?: arrayOfNulls<Parcelable>(0)

            // A fresh list, because pkmnsFiltered may be the same object as the old pkmns and the
            // adapter still draws it.
            pkmns = ArrayList()

            for (parcelable in filteredPokemon) {
                // Every element must be a PokemonInfo, or this cast throws.
                val kpkmn = parcelable as PokemonInfo
                pkmns.add(kpkmn)
            }

            // Filter results replace any search in progress, so both fields point at the same list
            // again.
            pkmnsFiltered = pkmns
            // Filtered results are numbered by national id again, whatever dex was picked before.
            dexSelected = 0

            // The menu may not be created yet, so searchView can still be null here.
            if (searchView != null) {
                searchView!!.setQuery("", false)
                searchView!!.isIconified = true
                searchView!!.clearFocus()
            }

            // Orders 0 and 1 leave the tag as it was. Above 1, the tag shows the order name in
            // bold, for example the name at order_list[3] when orderId is 3.
            if (orderId > 1) {
                val sortingArray = resources.getStringArray(R.array.order_list)
                // orderId indexes order_list directly, so FilterActivity must return a value
                // inside that array.
                val sortingName = sortingArray[orderId]

                val filterTitle = getString(R.string.pokedex_filter_stat, sortingName)
                val spannable = SpannableString(filterTitle)
                // indexOf finds the first occurrence, so if the surrounding text also contains the
                // name, the bold span lands on that earlier copy.
                val startIndex = filterTitle.indexOf(sortingName)

                spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + sortingName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                proFilterTag.setBackgroundColor(ThemeManager.getPrimaryColor())
                proFilterTag.visibility = View.VISIBLE
                proFilterTag.text = spannable
            }

            // showAll is false here, so only orderId 1 yields sections (first letters); every
            // other order clears them.
            rebuildSections(false, orderId)
        } else if (requestCode == 4895) { // Filter request has been cancelled
            // A cancelled filter hides the tag but keeps the current list.
            proFilterTag.visibility = View.GONE
        }
    }

    /**
     * Back closes, in order, the drawer, then an open search field; only when neither applies does
     * it decide between the exit toast and leaving.
     */
    override fun onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (searchView != null && !searchView!!.isIconified) {
            searchView?.isIconified = true
        } else { // Screen is not in search mode

            // With the confirm interval at 2000 ms, a press at t=5000 after one at t=1000 shows
            // the toast and stores 5000; a press at t=6000 is within 2000 ms and leaves. A
            // non-default list leaves on the first press.
            val twoBackPress = isDefaultList && System.currentTimeMillis() - lastBackPressTime > getIntegerResource(R.integer.back_press_confirm)

            if (twoBackPress) {
                lastBackPressTime = System.currentTimeMillis()
                Toast.makeText(this, R.string.double_back_press, Toast.LENGTH_SHORT).show()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Sets up chrome and the drawer, loads favorites, refreshes pro status if it has expired, then
     * loads the list from the launch extras and sets the filter tag. The list source must be set
     * before isDefaultList and rebuildSections run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pokedex)

        gameVersion = AppSettings.getDefaultLanguage()
        languageId = AppSettings.getPkmnLanguage(this)
        // Theme 2 uses the dark app color for the action bar; every other theme value uses the
        // normal one.
        val actionColor = if (AppSettings.getTheme(this) != 2) R.color.app_color else R.color.app_color_dark

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The overflow icon is tinted with the overlay color so it matches the toggle and the menu
        // icons.
        if (toolbar.overflowIcon != null) {
            val viewDrawable = toolbar.overflowIcon!!
            viewDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN))
        }

        setSupportActionBar(toolbar)

        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, actionColor)))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The same string is passed for both the open and the close description.
        val toggle = ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_open)
        val toggleIcon = toggle.drawerArrowDrawable
        toggleIcon.color = ThemeManager.getOverlayColor()
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // applyNavColors runs before the listeners below; it ends with an adapter invalidate,
        // which is harmless while the list is still empty.
        applyNavColors()
        applyTheme()
        checkAppUpdate()

        (findCachedView(R.id.nav_pro) as TextView).visibility = if (AppSettings.isProUser(this)) View.GONE else View.VISIBLE
        (findCachedView(R.id.nav_pro) as TextView).setOnClickListener {
            // Request code 396 routes the donation result to onActivityResult.
            startActivityForResult(Intent(this@PokedexActivity, DonationActivity::class.java), 396)
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_update) as TextView).setOnClickListener {
            // The update entry is only made visible by checkAppUpdate, but its click checks again,
            // because the state may have changed since then.
            val appUpdateManager = AppUpdateManagerFactory.create(this@PokedexActivity)
            val ait = appUpdateManager.appUpdateInfo
            ait.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // Request code 1234 is not one of the codes handled in onActivityResult.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo, AppUpdateType.FLEXIBLE, this@PokedexActivity, 1234)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    val builder = AlertDialog.Builder(this@PokedexActivity)
                    builder.setTitle("Ready to update")
                    builder.setMessage("The latest update has been downloaded\nDo you want to restart now ?")
                    builder.setPositiveButton("Update") { _, _ -> appUpdateManager.completeUpdate() }
                    builder.setNegativeButton("Later", null)
                    builder.show()
                }
            }
        }
        (findCachedView(R.id.nav_teams) as TextView).setOnClickListener {
            // Each drawer entry starts its screen and then closes the drawer so the drawer is shut
            // when the user returns.
            startActivity(Intent(this@PokedexActivity, TeamBuilderActivity::class.java))
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_bank) as TextView).setOnClickListener {
            startActivity(Intent(this@PokedexActivity, PkmnBankActivity::class.java))
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_dex) as TextView).setOnClickListener {
            startActivity(Intent(this@PokedexActivity, DexActivity::class.java))
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_tools) as TextView).setOnClickListener {
            startActivity(Intent(this@PokedexActivity, ToolActivity::class.java))
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_moves) as TextView).setOnClickListener {
            startActivity(Intent(this@PokedexActivity, MovesActivity::class.java))
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_games) as TextView).setOnClickListener {
            startActivity(Intent(this@PokedexActivity, GameListActivity::class.java))
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        (findCachedView(R.id.nav_header_settings) as ImageView).setOnClickListener {
            // Settings are started for a result with 2335 so that RESULT_OK restarts this screen.
            startActivityForResult(Intent(this@PokedexActivity, SettingsActivity::class.java), 2335)
            drawerLayout.closeDrawer(GravityCompat.START)
        }

        // Each favorite is an int array of national id then form id; the separator line shows only
        // when at least one exists.
        val favData = FavoritesStore.listFavorites(this)
        val navLayout = findViewById<LinearLayout>(R.id.nav_layout)
        val navLine = findViewById<View>(R.id.nav_line)
        navLine.visibility = if (favData.isNotEmpty()) View.VISIBLE else View.GONE
        val navItemHeight = resources.getDimension(R.dimen.nav_item_height).toInt()
        val navTextPadding = resources.getDimension(R.dimen.nav_padding).toInt()
        // Sorted by national id, then by form id
        Arrays.sort(favData) { first, second -> if (first[0] == second[0]) first[1] - second[1] else first[0] - second[0] }
        // Favorites are sorted by national id then form id; for example [25,1] and [25,0] become
        // [25,0],[25,1] before their entries are added in that order.
        for (data in favData) {
            navLayout.addView(createNavEntry(data, navTextPadding, navItemHeight))
        }

        // Purchases are queried only when the stored pro status is marked expired; otherwise the
        // stored flag is trusted as is.
        if (AppSettings.isProUserExpired(this)) {
            val client = BillingClient.newBuilder(this)
            client.enablePendingPurchases()
            // Purchase updates are ignored; this client exists only to query existing purchases
            // once.
            client.setListener { _, _ -> }.build().apply {
                this.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(p0: BillingResult) {
                        if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                            // queryPurchases returns the cached in-app purchases synchronously
                            // once setup succeeded.
                            val result = this@apply.queryPurchases(BillingClient.SkuType.INAPP)
                            if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                val purchases = result.purchasesList
                                // Any one of the three permanent donation items makes the user
                                // pro; a null list counts as not paid.
                                val isPaid = purchases != null && (hasPurchase(
                                        purchases, "pocketdex_donation_small_permanent") || hasPurchase(
                                        purchases, "pocketdex_donation_medium_permanent") || hasPurchase(
                                        purchases, "pocketdex_donation_large_permanent"))
                                val wasPremium = AppSettings.isProUser(this@PokedexActivity)

                                Log.d("PKDX - MainActivity", "Checked pro features and result is $isPaid")
                                AppSettings.setProUser(this@PokedexActivity, isPaid)

                                // A pro status that changes in either direction shows a dialog
                                // that cannot be dismissed and can only restart the app, so the
                                // whole UI picks up the new status.
                                if (wasPremium != isPaid) {
                                    val restoreDialog = createThemedDialog(this@PokedexActivity)
                                    restoreDialog.setTitle(R.string.pokedex_purchase_restored)
                                    restoreDialog.setMessage(R.string.pokedex_purchase_restored_message)
                                    restoreDialog.setPositiveButton("Restart app") { _, _ ->
                                        val refresh = Intent(this@PokedexActivity, PokedexActivity::class.java)
                                        refresh.putExtra("appReset", true)
                                        startActivity(refresh)
                                        finish()
                                    }
                                    restoreDialog.setCancelable(false)
                                    restoreDialog.show()
                                }
                                (findCachedView(R.id.nav_pro) as TextView).visibility = if (isPaid) View.GONE else View.VISIBLE
                            } else {
                                Log.d("PKDX - MainActivity", "Cannot contact IAP services, retrying later")
                            }
                        } else {
                            Log.d("PKDX - MainActivity", "Cannot contact IAP services, retrying later")
                        }
                        // The connection is closed after every setup result, successful or not.
                        this@apply.endConnection()
                    }

                    override fun onBillingServiceDisconnected() {

                    }

                })
            }
        } else {
            Log.d("PKDX - MainActivity", "No need to refresh pro status")
        }

        // Each extra defaults to -1 meaning absent; at most one of ability, egg group and move is
        // used, in that priority.
        region = intent.getIntExtra("region", -1)
        val withAbility = intent.getIntExtra("withAbility", -1)
        val withEggGroup = intent.getIntExtra("inEggGroup", -1)
        val withMove = intent.getIntExtra("withMove", -1)

        pokedexList.adapter = pokemonAdapter
        // Returning true consumes the long press, so no normal click follows it.
        pokedexList.setOnItemLongClickListener { _, v, position, _ ->
            val pkmn = pkmnsFiltered[position]
            // National ids 144..146 with form 0x201, and any form in 0x300..0x301, get no popup
            // and no entry screen.
            val pkmnIsArmour = pkmn.nationalId in 144..146 && pkmn.formId == 0x201
            if (pkmn.formId !in 0x300..0x301 && !pkmnIsArmour)
                showPkmnPopup(v as ViewGroup, position)
            true
        }

        // Taps are ignored while isAwaitingResult() is true; it is set just before PkmnActivity
        // starts, so a fast double tap opens only one screen.
        pokedexList.setOnItemClickListener { _, _, i, _ ->
            if (!isAwaitingResult()) {
                val pkmn = pkmnsFiltered[i]
                val pkmnIsArmour = pkmn.nationalId in 144..146 && pkmn.formId == 0x201
                if (pkmn.formId !in 0x300..0x301 && !pkmnIsArmour) {
                    setAwaitingResult(true)
                    val pkmnIntent = Intent(this@PokedexActivity, PkmnActivity::class.java)
                    pkmnIntent.putExtra("pkmnId", pkmn.nationalId)
                    pkmnIntent.putExtra("formId", pkmn.formId)
                    startActivity(pkmnIntent)
                } else {
                    makeSnackbarFromResId(pokedexContainer, R.string.pokedex_no_entry, Snackbar.LENGTH_LONG).show()
                }
            }
        }

        // Ability, egg group and move lists load on a loader thread. Until the callback runs, the
        // list stays empty and the sections built below stay empty too.
        if (withAbility != -1) {
            PokemonListLoader.FACTORY.createAbilityLoader(this, withAbility, gameVersion) { _, data ->
                // The loader answers on its own thread, the list is updated on the UI thread.
                runOnUiThread {
                    pkmns = data
                    pkmnsFiltered = pkmns
                    setupList()
                }
            }.start()
        } else if (withEggGroup != -1) {
            PokemonListLoader.FACTORY.createEggLoader(this, withEggGroup, gameVersion) { _, data ->
                // The loader answers on its own thread, the list is updated on the UI thread.
                runOnUiThread {
                    pkmns = data
                    pkmnsFiltered = pkmns
                    setupList()
                }
            }.start()
        } else if (withMove == -1) {
            // Regions 0..7 map to fixed national id ranges, for example region 2 queries 252..386.
            // -1 or any other value queries the whole range 0..893.
            pkmns = when (region) {
                0 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 0, 151)
                1 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 152, 251)
                2 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 252, 386)
                3 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 387, 493)
                4 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 494, 649)
                5 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 650, 721)
                6 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 722, 809)
                7 -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 810, 893)
                else -> PokemonQuery.INSTANCE.queryIdRange(this, languageId, 0, 893)
            }
            pkmnsFiltered = pkmns
            setupList()
        } else {
            PokemonListLoader.FACTORY.createCatalogLoader(this, withMove, gameVersion) { _, data ->
                // The loader answers on its own thread, the list is updated on the UI thread.
                runOnUiThread {
                    pkmns = data
                    pkmnsFiltered = pkmns
                    setupList()
                }
            }.start()
        }

        // Must run after the list source is chosen and before rebuildSections, which relies on it
        // for generation sections.
        isDefaultList = withAbility == -1 && withEggGroup == -1 && withMove == -1

        // Generation sections are built only for the full synchronous list (region -1, no extra);
        // loader-backed lists get none.
        rebuildSections(region == -1 && isDefaultList, 0)
        val proFilterTag = findViewById<TextView>(R.id.pokedex_filter)

        if (withAbility != -1) {
            // Builds the ability name to put into the filter tag; the bold span follows the same
            // first-occurrence rule as the order tag.
            val ability = Ability(this, withAbility, gameVersion)
            val filterTitle = getString(R.string.pokedex_filter_ability, ability.name)
            val spannable = SpannableString(filterTitle)
            val startIndex = filterTitle.indexOf(ability.name)
            spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + ability.name.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            proFilterTag.setBackgroundColor(ThemeManager.getPrimaryColor())
            proFilterTag.visibility = View.VISIBLE
            proFilterTag.text = spannable

        } else if (withEggGroup != -1) {
            val eggGroups = resources.getStringArray(R.array.egg_group_list)
            // The egg group array is read one past the id, so egg group 0 shows entry 1 of
            // egg_group_list.
            val eggGroup = eggGroups[withEggGroup + 1]
            val filterTitle = getString(R.string.pokedex_filter_egg_group, eggGroup)
            val spannable = SpannableString(filterTitle)
            val startIndex = filterTitle.indexOf(eggGroup)
            spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + eggGroup.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            proFilterTag.setBackgroundColor(ThemeManager.getPrimaryColor())
            proFilterTag.visibility = View.VISIBLE
            proFilterTag.text = spannable

        } else if (withMove != -1) {

            // An unknown move id ends onCreate here, after the loader has started, leaving the
            // filter tag as the layout set it.
            val move = Move.query.findById(this, withMove, gameVersion) ?: return

            val moveName = move.name
            val filterTitle = getString(R.string.pokedex_filter_move, moveName)
            val spannable = SpannableString(filterTitle)
            val startIndex = filterTitle.indexOf(moveName)
            spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, startIndex + moveName.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            proFilterTag.setBackgroundColor(ThemeManager.getPrimaryColor())
            // Only the move tag also sets the text color, to the overlay color.
            proFilterTag.setTextColor(ThemeManager.getOverlayColor())
            proFilterTag.visibility = View.VISIBLE
            proFilterTag.text = spannable
        } else {
            // The default list hides the filter tag.
            proFilterTag.visibility = View.GONE
        }
    }

    /**
     * Suppresses the restricted-API lint warning for MenuBuilder.setOptionalIconsVisible, which
     * lets overflow items show their icons.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_pokedex, menu)
        if (menu is MenuBuilder) {
            val m = menu as MenuBuilder?
            m!!.setOptionalIconsVisible(true)
        }

        val size = menu.size()
        for (i in 0 until size) {
            val item = menu.getItem(i)
            // mutate gives each icon its own drawable state, so the tint does not spread to other
            // users of the same drawable resource.
            val menuIcon = item.icon
            menuIcon?.let {
                it.mutate()
                menuIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN))
            }
        }

        val searchItem = menu.findItem(R.id.pokedex_menu_search)
        // Stored for onBackPressed and onActivityResult, which both null-check it because they can
        // run before this method.
        searchView = searchItem.actionView as SearchView?

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        if (searchManager != null) {
            // Without a SearchManager the field stays uncolored and has no text listener, so
            // typing does not filter.
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happens as the text changes.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                // Every keystroke goes through the single cached Filter; an empty string restores
                // the full list in publishResults.
                override fun onQueryTextChange(newText: String): Boolean {
                    pokemonFilter.filter(newText)
                    return true
                }
            })

            // Dark themes tint the search button with the overlay color, other themes with the
            // primary color.
            val searchColor = if (ThemeManager.isDarkTheme()) ThemeManager.getOverlayColor() else ThemeManager.getPrimaryColor()
            val button = searchView!!.findViewById<ImageView>(R.id.search_button)
            button.imageTintList = ColorStateList.valueOf(searchColor)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Menu items: the dex picker, FilterActivity for a result on 4895, and reset to the full
     * national list.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.pokedex_menu_dex -> {
                showDexDialog()
                return true
            }

            R.id.pokedex_menu_filter -> {
                val orderIntent = Intent(this@PokedexActivity, FilterActivity::class.java)
                startActivityForResult(orderIntent, 4895)
                return true
            }

            // Reset rebuilds generation sections but does not clear the search field, the filter
            // tag or orderId.
            R.id.pokedex_menu_reset -> {
                pkmns = PokemonQuery.INSTANCE.queryIdRange(this, languageId, 0, 893)
                pkmnsFiltered = pkmns
                dexSelected = 0
                setupList()
                rebuildSections(true, 0)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The static flag lets another screen ask for the favorites block to be rebuilt; it is cleared
     * first so the rebuild happens once per request.
     */
    override fun onResume() {
        super.onResume()

        if (needsNavRefresh) {
            needsNavRefresh = false

            val favData = FavoritesStore.listFavorites(this)
            val navLayout = findViewById<LinearLayout>(R.id.nav_layout)
            val navLine = findViewById<View>(R.id.nav_line)
            navLine.visibility = if (favData.isNotEmpty()) View.VISIBLE else View.GONE
            // Sorted by national id, then by form id
            Arrays.sort(favData) { first, second -> if (first[0] == second[0]) first[1] - second[1] else first[0] - second[0] }

            var i = 0
            // Only children tagged with "fav", as createNavEntry tags them, are removed; any
            // tagged child must hold a String tag or this cast throws.
            while (i < navLayout.childCount) {
                val child = navLayout.getChildAt(i)
                if (child.tag != null && (child.tag as String).startsWith("fav")) {
                    navLayout.removeView(child)
                    // Removing a child shifts the later ones down, so the index steps back to
                    // check the child that moved into this slot.
                    i--
                }
                i++
            }

            val navItemHeight = resources.getDimension(R.dimen.nav_item_height).toInt()
            val navTextPadding = resources.getDimension(R.dimen.nav_padding).toInt()
            for (data in favData) {
                navLayout.addView(createNavEntry(data, navTextPadding, navItemHeight))
            }
        }
    }

    /**
     * Returning false keeps bottom navigation items from being shown as selected; this screen
     * reacts to none of them.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Saves the current theme back through AppSettings.setTheme, the same value it reads.
     */
    private fun applyTheme() {
        AppSettings.setTheme(this, AppSettings.getTheme(this))
    }

    /**
     * Called after every list source change; it ends with notifyDataSetChanged so the ListView
     * redraws pkmnsFiltered.
     */
    private fun setupList() {

        // Fast scroll is on only for the all-regions list, the only region list that gets
        // generation sections.
        pokedexList.isFastScrollEnabled = region == -1

        // In landscape the list background uses the primary color.
        if (!isPortrait()) pokedexList.setBackgroundColor(ThemeManager.getPrimaryColor())
        val bottomNav = findViewById<BottomNavigationView>(R.id.pokedex_navigation)
        bottomNav.setOnNavigationItemSelectedListener(this)
        pokemonAdapter.notifyDataSetChanged()
    }

    /**
     * Linear scan comparing each purchase's sku to the item id; returns at the first match.
     */
    private fun hasPurchase(purchases: MutableList<Purchase>, id: String): Boolean {
        for (purchase in purchases) {
            if (purchase.sku == id) {
                return true
            }
        }
        return false
    }

    /**
     * Colors the item text and tints its start drawable, if any, with the primary color.
     */
    private fun tintNavItem(navItem: TextView) {
        navItem.setTextColor(ThemeManager.getTextPrimaryColorValue())
        // Index 0 of compoundDrawablesRelative is the start drawable, which follows layout
        // direction.
        val drawableStart = navItem.compoundDrawablesRelative[0]
        drawableStart?.let {
            it.setTintList(
                ColorStateList.valueOf(ThemeManager.getPrimaryColor()))
        }
    }

    /**
     * Theme 2 picks the darker pair of colors for status bar and drawer header; every other theme
     * value picks the normal pair.
     */
    private fun applyNavColors() {
        val appTheme = AppSettings.getTheme(this)
        val drawerColor = if (appTheme != 2) R.color.app_color else R.color.app_color_dark
        val statusColor = if (appTheme != 2) R.color.app_color_dark else R.color.app_color_darker

        window.statusBarColor = ContextCompat.getColor(this, statusColor)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, drawerColor)))

        drawerLayout.setBackgroundColor(ThemeManager.INSTANCE.backgroundColor)
        findViewById<View>(R.id.nav_view).setBackgroundColor(ThemeManager.INSTANCE.backgroundColor)
        findViewById<View>(R.id.nav_header_layout).setBackgroundColor(ContextCompat.getColor(this, statusColor))
        tintNavItem(findViewById<View>(R.id.nav_pro) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_update) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_teams) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_bank) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_dex) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_tools) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_moves) as TextView)
        tintNavItem(findViewById<View>(R.id.nav_games) as TextView)
        (findViewById<View>(R.id.nav_header_settings) as ImageView).imageTintList = ColorStateList.valueOf(ThemeManager.getOverlayColor())
        // Invalidating the adapter redraws every row with the current theme colors.
        pokemonAdapter.notifyDataSetInvalidated()
    }

    /**
     * Shows name, sprite, types and description in a dialog, plus an add-to-team button when the
     * entry is allowed in teams.
     */
    private fun showPkmnPopup(parent: ViewGroup, position: Int) {
        val pkmn = pkmnsFiltered[position]
        // The type id array is read at indexes 0 and 1, and -1 marks an empty slot, so a
        // single-typed entry shows one icon.
        val pkmnTypes = PokemonData.Companion.getTypeIds(this, pkmn.nationalId, pkmn.formId)
        val dialog = createThemedDialog(this)
        val detailsView = layoutInflater.inflate(R.layout.popup_pkmn_summary, parent, false)

        val popupPkmnName = detailsView.findViewById<TextView>(R.id.popup_pkmn_name)
        popupPkmnName.setTextColor(ThemeManager.getTextPrimaryColorValue())
        popupPkmnName.text = pkmn.name

        val popupPkmnIcon = detailsView.findViewById<ImageView>(R.id.popup_pkmn_icon)
        IconManager.spriteLoader.loadSpriteInto(this, popupPkmnIcon, pkmn.nationalId, pkmn.formId)

        val typeLayout = detailsView.findViewById<LinearLayout>(R.id.popup_pkmn_type_layout)
        for (i in 0..1) {
            if (pkmnTypes[i] == -1) continue

            val typeImage = ImageView(this)
            typeImage.setImageBitmap(IconManager.spriteLoader.loadTypeIcon(this, pkmnTypes[i]))
            typeLayout.addView(typeImage)
        }

        val popupPkmnIntro = detailsView.findViewById<TextView>(R.id.popup_pkmn_intro)
        popupPkmnIntro.setTextColor(ThemeManager.getTextPrimaryColorValue())
        // The description depends only on national id and gameVersion, so every form of one
        // species shows the same text.
        popupPkmnIntro.text = PokemonData.Companion.getDescription(this, pkmn.nationalId, gameVersion)

        dialog.setView(detailsView)
        dialog.setPositiveButton("OK", null)

        // Only national ids below 893 with forms below 0x300 can be added to a team.
        if (pkmn.nationalId < 893 && pkmn.formId < 0x300) {
            dialog.setNeutralButton(R.string.pokedex_add_team) { _, _ ->
                showTeamDialog(pkmn)
            }
        }

        dialog.show()
    }

    /**
     * Two-level picker: item 0 is the national list, item 1 loads dex 1, and items 2..8 open a
     * sub-list of per-game dexes whose ids follow in groups.
     */
    private fun showDexDialog() {

        val dialog = createThemedDialog(this)
        // Maps the dex id back to its top-level item so the current choice is checked, for example
        // dexSelected 5 to item 3; ids above 16 check nothing.
        val initialChoice = when {
            dexSelected == 0 -> 0
            dexSelected == 1 -> 1
            dexSelected <= 3 -> 2
            dexSelected <= 6 -> 3
            dexSelected <= 8 -> 4
            dexSelected <= 10 -> 5
            dexSelected <= 12 -> 6
            dexSelected <= 14 -> 7
            dexSelected <= 16 -> 8
            else -> -1
        }

        // Each choice reloads both lists and rebuilds sections; that rebuild is what notifies the
        // adapter.
        dialog.setSingleChoiceItems(R.array.pokedexes, initialChoice) { dialog1, item ->
            when (item) {
                // The national list gets generation sections again.
                0 -> {
                    pkmns = PokemonQuery.INSTANCE.queryIdRange(baseContext, languageId, 0, 893)
                    pkmnsFiltered = pkmns
                    rebuildSections(true, 0)
                    dexSelected = item
                }
                // dexSelected must be set before the read, since readDexList takes it as the dex
                // to load.
                1 -> {
                    dexSelected = 1
                    pkmns = LocalDexReader.readDexList(baseContext, languageId, dexSelected)
                    pkmnsFiltered = pkmns
                    rebuildSections(false, 0)
                }
                else -> {
                    // The top dialog is dismissed right after this sub-dialog is shown; the
                    // sub-dialog stays open on its own.
                    val subDialog = createThemedDialog(this@PokedexActivity)
                    subDialog.setTitle(resources.getStringArray(R.array.pokedexes)[item])

                    // Item 2 falls through to else and uses pokedexes_sm.
                    val subOptionsTitle = when (item) {
                        3 -> R.array.pokedexes_xy
                        4 -> R.array.pokedexes_bw
                        5 -> R.array.pokedexes_dpp
                        6 -> R.array.pokedexes_rse
                        7 -> R.array.pokedexes_gsc
                        8 -> R.array.pokedexes_rby
                        else -> R.array.pokedexes_sm
                    }

                    val subOptions = resources.getStringArray(subOptionsTitle)
                    // Checks the current sub-dex when it belongs to this group, for example item 3
                    // with dexSelected 6 checks sub-item 2.
                    val subInitialChoice = when (item) {
                        2 -> when (dexSelected) {
                            2 -> 0
                            3 -> 1
                            else -> -1
                        }
                        3 -> when (dexSelected) {
                            4 -> 0
                            5 -> 1
                            6 -> 2
                            else -> -1
                        }
                        4 -> when (dexSelected) {
                            7 -> 0
                            8 -> 1
                            else -> -1
                        }
                        5 -> when (dexSelected) {
                            9 -> 0
                            10 -> 1
                            else -> -1
                        }
                        6 -> when (dexSelected) {
                            11 -> 0
                            12 -> 1
                            else -> -1
                        }
                        7 -> when (dexSelected) {
                            13 -> 0
                            14 -> 1
                            else -> -1
                        }
                        8 -> when (dexSelected) {
                            15 -> 0
                            16 -> 1
                            else -> -1
                        }
                        else -> -1
                    }

                    // Picking a sub-item loads that dex and closes the sub-dialog.
                    subDialog.setSingleChoiceItems(subOptions, subInitialChoice) { dialog2, subItem ->
                        // First dex id of each game group
                        val gameId = when (item) {
                            2 -> 2
                            3 -> 4
                            4 -> 7
                            5 -> 9
                            6 -> 11
                            7 -> 13
                            8 -> 15
                            else -> null
                        }
                        // Sub-item plus the group's first id gives the dex id, for example item 3,
                        // sub-item 2 gives 4 + 2 = 6. An item beyond 8 leaves dexSelected
                        // unchanged and reloads that same dex.
                        if (gameId != null) dexSelected = subItem + gameId
                        pkmns = LocalDexReader.readDexList(baseContext, languageId, dexSelected)
                        pkmnsFiltered = pkmns
                        rebuildSections(false, 0)
                        dialog2.dismiss()
                    }

                    subDialog.show()
                }

            }
            // Closes the top dialog for every choice.
            dialog1.dismiss()
        }

        dialog.show()
    }

    /**
     * Fills sectionNames and sectionPositions from pkmns, not the filtered list. Generations are
     * built when showAll is true, first letters when orderType is 1, and nothing otherwise.
     */
    private fun rebuildSections(showAll: Boolean, orderType: Int) {
        if (showAll) {
            val sectionCount = 8

            sectionNames = arrayOf("Gen I", "Gen II", "Gen III", "Gen IV", "Gen V", "Gen VI", "Gen VII", "Gen VIII")
            // Each value is the last national id of the previous generation; a section begins at
            // the first entry whose id is above it.
            val sectionIds = intArrayOf(0, 151, 251, 386, 493, 649, 721, 809)
            sectionPositions = IntArray(sectionNames.size)

            // Section 0 always starts at row 0, so the search starts from section 1.
            var sectionsFound = 1
            var i = 0
            while (i < pkmns.size && sectionsFound < sectionCount) {
                val currentPkmn = pkmns[i]
                // This assumes ascending national ids. If entry i has id 152 and every earlier one
                // is 151 or lower, Gen II starts at row i. One element opens at most one section,
                // and sections never reached stay at row 0.
                if (currentPkmn.nationalId > sectionIds[sectionsFound]) {
                    sectionPositions[sectionsFound] = i
                    sectionsFound += 1
                }
                i += 1
            }

        } else if (orderType == 1) {

            // Groups runs of consecutive names by first character. A letter that comes back after
            // other letters opens a new section, and the comparison is case-sensitive. For example
            // Abra, Aerodactyl, Bulbasaur give A at 0 and B at 2.
            val sectionList = ArrayList<String>()
            val positionList = ArrayList<Int>()
            sectionList.add(pkmns[0].name.substring(0, 1))
            positionList.add(0)

            for (i in 1 until pkmns.size) {
                // Names that start with the current section letter are skipped, so only the first
                // row of each run is recorded.
                if (pkmns[i].name.startsWith(sectionList[sectionList.size - 1])) {
                    continue
                }
                sectionList.add(pkmns[i].name.substring(0, 1))
                positionList.add(i)
            }

            // toArray with the old array as the type argument gives a fresh array of the right
            // size when counts differ.
            sectionNames = sectionList.toArray(sectionNames)
            sectionPositions = IntArray(positionList.size)
            for (i in sectionPositions.indices) {
                sectionPositions[i] = positionList[i]
            }

        } else {
            // Without sections, getSections returns an empty array, so the fast scroller shows no
            // labels.
            sectionNames = arrayOf()
            sectionPositions = intArrayOf()
        }

        // Every caller relies on this notify to redraw the list.
        pokemonAdapter.notifyDataSetChanged()
    }

    /**
     * Builds one drawer entry for a favorite pair of national id and form id. Its tag lets
     * onResume find and replace these entries.
     */
    private fun createNavEntry(pair: IntArray, padding: Int, height: Int): TextView {
        val pkmnId = pair[0]
        val formId = pair[1]
        val pkmn = PokemonInfo(this, pkmnId, formId, languageId)

        // The id is zero-padded to three digits, so 25 shows as "025" before the display name.
        val navEntryText: String = String.format(Locale.getDefault(), "%03d %s", pkmnId, pkmn.getDisplayName(this))

        val sharedIcon: Drawable? = ContextCompat.getDrawable(this, R.drawable.shared)
        sharedIcon?.let {
            it.setTintList(ColorStateList.valueOf(ThemeManager.getPrimaryColor()))
        }

        val navEntry = TextView(this)
        navEntry.setPadding(padding, 0, padding, 0)
        navEntry.setTextColor(ThemeManager.getTextPrimaryColorValue())
        navEntry.height = height
        navEntry.gravity = Gravity.CENTER_VERTICAL
        navEntry.typeface = Typeface.DEFAULT_BOLD
        navEntry.text = navEntryText
        navEntry.contentDescription = pkmn.getDisplayName(this)
        // The tag encodes both ids at three digits, for example national id 25 form 0 gives
        // "fav025000".
        navEntry.tag = java.lang.String.format(Locale.getDefault(), "fav%03d%03d", pkmnId, formId)
        navEntry.compoundDrawablePadding = padding
        navEntry.setCompoundDrawablesWithIntrinsicBounds(sharedIcon, null, null, null)
        navEntry.setOnClickListener {
            val navPkmnIntent = Intent(this@PokedexActivity, PkmnActivity::class.java)
            navPkmnIntent.putExtra("pkmnId", pkmnId)
            navPkmnIntent.putExtra("formId", formId)
            startActivity(navPkmnIntent)
            drawerLayout.closeDrawer(GravityCompat.START)
        }
        return navEntry
    }

    // Looks up views by id once and keeps them for later calls
    fun findCachedView(id: Int): View {
        // Views are cached by id, so later calls return the stored view without a new lookup.
        if (viewCache == null) viewCache = HashMap()

        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    /**
     * Adds the Pokémon to a chosen team or a new one. A team already at six members is refused by
     * shaking the dialog.
     */
    private fun showTeamDialog(pkmn: PokemonInfo) {

        // Makes sure the teams directory exists before teams are loaded or saved.
        var dir = File(this.filesDir.path + "/teams/")
        if (!dir.exists()) dir.mkdirs()

        val teams = ArrayList<Team>()
        // Fills the given list in place with every saved team.
        TeamHelper.loadAllTeams(this, teams)

        val dialog = createThemedDialog(this)
        dialog.setTitle(R.string.pokedex_add_team)

        // With no teams, the only offer is a new team named with number 1 that contains this
        // Pokémon.
        if (teams.size == 0) {
            dialog.setMessage(R.string.pokedex_no_team)
            dialog.setPositiveButton(R.string.pokedex_add_new_team) { _, _ ->
                val nTeam = Team(getString(R.string.team_default_name, 1))
                nTeam.addMember(BattlePokemon(this@PokedexActivity, pkmn.nationalId, pkmn.formId))
                TeamHelper.saveTeam(this@PokedexActivity, nTeam)
                TeamSnackbar.make(pokedexContainer, getString(R.string.team_pkmn_added,
                    pkmn.name, nTeam.name), nTeam).show()
            }
        } else {
            // The choice listener is null here and set on the list view after show, so the dialog
            // does not close on a tap and a full team can be refused.
            dialog.setSingleChoiceItems(TeamAdapter(teams), 0, null)
            dialog.setNeutralButton(R.string.pokedex_add_new_team) { _, _ ->
                val nTeam = Team(getString(R.string.team_default_name, teams.size+1))
                nTeam.addMember(BattlePokemon(this@PokedexActivity, pkmn.nationalId, pkmn.formId))
                TeamHelper.saveTeam(this@PokedexActivity, nTeam)
                TeamSnackbar.make(pokedexContainer, getString(R.string.team_pkmn_added,
                    pkmn.name, nTeam.name), nTeam).show()
            }
        }

        dialog.setNegativeButton(R.string.cancel, null)
        // show returns the dialog, whose list view exists only from now on.
        val alert = dialog.show()

        if (teams.size > 0) {
            // Rows map to teams by position in the list passed to TeamAdapter.
            alert.listView.setOnItemClickListener { _, _, pos, _ ->

                val team = teams[pos]
                // Six members is full; with a window present, the dialog shakes on its x axis and
                // stays open.
                if (team.memberCount == 6) {
                    // A full team only shakes the dialog
                    if (alert.window != null) {
                        alert.window!!.decorView.animate().translationX(4f).interpolator = CycleInterpolator(3f)
                        return@setOnItemClickListener
                    }
                }

                // Adding, saving and the snackbar happen before the dialog closes; the snackbar is
                // anchored to the list screen, not the dialog.
                team.addMember(BattlePokemon(this@PokedexActivity, pkmn.nationalId, pkmn.formId))
                TeamHelper.saveTeam(this@PokedexActivity, team)
                TeamSnackbar.make(pokedexContainer, getString(R.string.team_pkmn_added,
                        pkmn.name, team.name), team).show()
                alert.dismiss()
            }
        }
    }

    /**
     * Shows the drawer's update entry when a flexible update is available; the entry's click then
     * starts or completes the update.
     */
    private fun checkAppUpdate() {
        // Only the Play Store build checks for in-app updates
        if ("PLAY" == "PLAY") {

            val appUpdateManager = AppUpdateManagerFactory.create(this)
            val ait = appUpdateManager.appUpdateInfo
            ait.addOnSuccessListener { appUpdateInfo ->

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Only flexible updates show the entry; an update that allows only other types
                    // leaves it hidden.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        (findCachedView(R.id.nav_update) as TextView).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Draws pkmnsFiltered as rows, filters names for search and provides fast scroll sections from
     * the activity's section arrays.
     */
    private inner class PokemonAdapter : BaseAdapter(), Filterable, SectionIndexer {

        /**
         * Formats the zero-padded number and name; a non-empty suffix is added in parentheses and
         * drawn smaller in the secondary color.
         */
        private fun buildLabel(pkmnData: PokemonInfo, value: Int): SpannableString {
            val hasSuffix = pkmnData.suffix != ""
            val nameString = if (!hasSuffix)
                                    String.format(Locale.getDefault(), "%03d %s", value, pkmnData.getDisplayName(baseContext))
                            else
                                    String.format(Locale.getDefault(), "%03d %s (%s)", value, pkmnData.getDisplayName(baseContext), pkmnData.suffix)

            val label = SpannableString(nameString)
            if (hasSuffix) {
                // The span runs from the first '(' to the end, so a display name that holds '('
                // itself would style part of the name too.
                val openParenIndex = nameString.indexOf('(')
                label.setSpan(RelativeSizeSpan(.8f), openParenIndex, nameString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                label.setSpan(ForegroundColorSpan(ThemeManager.getTextSecondaryColor()), openParenIndex, nameString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }

            return label
        }

        /**
         * Picks the unit from orderId: 4 and up prints the raw value, 3 divides by 10 as kg, and
         * lower values divide by 100 as m. For example 69 at order 3 gives "6.9 kg" and 70 at
         * order 2 gives "0.7 m"; the decimal separator follows the locale.
         */
        private fun formatMeasure(value: Int): String {
            val orderOffset = orderId - 4
            return when {
                orderOffset >= 0 -> value.toString()
                orderOffset == -1 -> String.format(Locale.getDefault(), "%.1f kg", value / 10f)
                else -> String.format(Locale.getDefault(), "%.1f m", value / 100f)
            }
        }

        /**
         * Row count follows the filtered list, so an empty search result shows no rows.
         */
        override fun getCount(): Int {
            return pkmnsFiltered.size
        }

        /**
         * No item object is offered; click handlers index pkmnsFiltered directly.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getSections(): Array<Any> {
            return sectionNames
        }

        /**
         * The section index must be inside sectionPositions, which always has the same length as
         * sectionNames.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            return sectionPositions[sectionIndex]
        }

        /**
         * Every row reports section 0.
         */
        override fun getSectionForPosition(position: Int): Int {
            return 0
        }

        /**
         * A new Filter each call; the activity keeps one through its lazy field.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Runs on the Filter's worker thread and reads pkmns without copying it. A few
                 * fixed queries return hand-made entries; anything else matches names containing
                 * the query, ignoring case.
                 */
                override fun performFiltering(constraint: CharSequence): FilterResults {
                    val results = FilterResults()
                    val query = constraint.toString()
                    val tmpResults = ArrayList<PokemonInfo>()

                    when {
                        // A query of exactly this one character yields a single fixed entry.
                        query == "\u26a1" ->
                            tmpResults.add(PokemonInfo(25, 0, "Pikachu"))
                        query.startsWith("fug", ignoreCase = true) -> {
                            tmpResults.add(PokemonInfo(384, 0, "Fug"))
                            tmpResults.add(PokemonInfo(384, 0x100, "Fug"))
                        }
                        query.startsWith("god", ignoreCase = true) ->
                            tmpResults.add(PokemonInfo(399, 0, "Bidoof"))
                        else ->// No special constraint, match names
                            for (i in pkmns.indices) {
                                // Substring match anywhere in the name, so "chu" matches every
                                // name containing it.
                                if (pkmns[i].name.contains(query, ignoreCase = true)) {
                                    tmpResults.add(pkmns[i])
                                }
                            }
                    }

                    // The count decides in publishResults between showing matches and an empty
                    // list.
                    results.count = tmpResults.size
                    results.values = tmpResults

                    return results
                }

                /**
                 * Runs on the UI thread. An empty query restores the full list, a query with
                 * matches gets a fresh copy of them, and a query without matches gets an empty
                 * list.
                 */
                override fun publishResults(constraint: CharSequence, results: FilterResults) {
                    // The constraint is compared by content with the empty string.
                    if (constraint != "") {
                        if (results.count != 0) {
                            val fResults = results.values as ArrayList<PokemonInfo>

                            // A new list keeps the full list untouched
                            pkmnsFiltered = ArrayList()
                            run {
                                var i = 0
                                while (i < fResults.size) {
                                    pkmnsFiltered.add(fResults[i])
                                    i++
                                }
                            }
                            this@PokemonAdapter.notifyDataSetChanged()
                            return
                        }
                        // No matches leaves an empty list and falls through to the invalidate
                        // below.
                        pkmnsFiltered = ArrayList()
                    } else {
                        // Back to sharing the full list object, as after any load.
                        pkmnsFiltered = pkmns
                    }
                    // Invalidate rather than change, so the ListView rebuilds its rows.
                    this@PokemonAdapter.notifyDataSetInvalidated()
                }
            }
        }

        /**
         * Recycles convertView when given. Every field, including the measure column's visibility,
         * is set on each call because a reused row still shows its previous state.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            var rowView = convertView

            // A new row is inflated only when there is none to recycle.
            if (rowView == null) {

                val inflater = layoutInflater
                rowView = inflater.inflate(R.layout.item_pokemon, parent, false)
            }

            val s = pkmnsFiltered[position]
            // The national dex (dexSelected 0) numbers rows by nationalId. Every other dex numbers
            // them by their regional number (altFormId).
            val value = if (dexSelected < 1) s.nationalId else s.altFormId

            //Binding the data
            val labelTag = rowView!!.findViewById<TextView>(R.id.item_name)
            val measureTag = rowView.findViewById<TextView>(R.id.item_value)
            val iconTag = rowView.findViewById<ImageView>(R.id.item_icon)

            labelTag.text = buildLabel(s, value)
            labelTag.setTextColor(ThemeManager.getTextPrimaryColorValue())
            iconTag.setImageDrawable(IconManager.spriteLoader.loadSprite(this@PokedexActivity, s.nationalId, s.formId))

            // The measure column uses the entry's subForm value and shows only for orders above 1,
            // matching the filter tag.
            if (orderId > 1) {
                measureTag.text = formatMeasure(s.subForm)
                measureTag.setTextColor(ThemeManager.getTextSecondaryColor())
                measureTag.visibility = View.VISIBLE
            } else {
                measureTag.visibility = View.GONE
            }

            return rowView
        }
    }

    /**
     * Lists teams in the add-to-team dialog; full teams are drawn in the divider color to show
     * they cannot take more.
     */
    private inner class TeamAdapter internal constructor(private val teams: ArrayList<Team>) : BaseAdapter() {
        override fun getCount(): Int {
            return teams.size
        }

        override fun getItem(i: Int): Any {
            return teams[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Same recycling rule as the Pokémon rows: title, subtitle, colors and visibilities are
         * set every time.
         */
        override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView

            if (view == null) {

                val inflater = layoutInflater
                view = inflater.inflate(R.layout.item_generic, parent, false)
            }

            val teamData = teams[i]

            val title = view!!.findViewById<TextView>(R.id.item_title)
            val subTitle = view.findViewById<TextView>(R.id.item_subtitle)
            val descBuilder = StringBuilder()

            // An empty team shows a fixed text; otherwise member names are joined with ", ", with
            // no separator after the last.
            if (teamData.memberCount == 0) {
                descBuilder.append("Team is empty")
            } else {
                for (j in 0 until teamData.memberCount) {
                    descBuilder.append(teamData.getMember(j).displayName)
                    if (j < teamData.memberCount - 1)
                        descBuilder.append(", ")
                }
            }

            //Binding the data
            title.text = teamData.name
            subTitle.text = descBuilder.toString()
            subTitle.visibility = View.VISIBLE

            val teamIcon = view.findViewById<View>(R.id.item_icon)
            teamIcon.visibility = View.GONE

            val teamLayout = view.findViewById<View>(R.id.item_layout)
            teamLayout.setPadding(DeviceUtils.dpToPx(12f), 0, 0, 0)

            // Six members matches the full-team check in showTeamDialog, which refuses these rows.
            if (teamData.memberCount == 6) {
                title.setTextColor(ThemeManager.getDividerColor())
                subTitle.setTextColor(ThemeManager.getDividerColor())
            } else {
                title.setTextColor(ThemeManager.getTextPrimaryColorValue())
                subTitle.setTextColor(ThemeManager.getTextSecondaryColor())
            }

            return view
        }
    }

    /**
     * Shared by all instances, so a request made from any screen reaches whichever PokedexActivity
     * resumes next.
     */
    companion object {
        /**
         * Cleared by onResume after a rebuild; onCreate never reads or clears it.
         */
        private var needsNavRefresh = false
        /**
         * The favorites block is rebuilt on the next onResume; calling this again before that
         * still gives one rebuild.
         */
        fun requestNavRefresh() { this.needsNavRefresh = true }
    }
}
