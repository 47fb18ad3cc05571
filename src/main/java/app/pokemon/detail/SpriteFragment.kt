/*
 * Shows a Pokémon's normal and shiny sprite GIFs and a size comparison, reading the GIFs from
 * files under cacheDir/gif or downloading them when the network may be used. onCreateView works
 * out a network state from the device connection and the user's internet setting. It then builds
 * the two cache file paths and calls updateView, which shows either the sprites or a message with
 * an action button. Next it reads a lowercase name from the database for the download URLs and
 * starts both sprite loads. The button handlers detect the state again and call showSprite, which
 * retries the loads and redraws the view.
 */
package app.pokemon.detail

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.Downloader
import com.norrora.pocketdexter.tools.PkmnDatabaseHelper
import com.norrora.pocketdexter.tools.SqlTool
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.SizeComparator
import app.pokemon.model.PokemonData
import java.io.File
import java.util.Locale

class SpriteFragment : BasePkmnFragment() {

    // Context
    private lateinit var ctx: Context

    // Network states
    private val stateOk = 0
    /**
     * The states are 0, 1, 2 and 4, all distinct, so each value matches exactly one branch of the
     * when in updateView.
     */
    private val stateNoWifi = stateOk + 1
    private val stateBlocked = stateOk + 2
    private val stateNoInternet = stateOk + 4
    private val fragmentType = 4
    private var state = stateOk
    private var localeName = "" // Lowercase name used in sprite URLs

    // Layout and error views
    private lateinit var layout: ConstraintLayout
    private lateinit var errorView: TextView
    private lateinit var errorButton: TextView

    // Images
    private lateinit var normalGif: ImageView
    private lateinit var shinyGif: ImageView
    private lateinit var fileNormal: File
    private lateinit var fileShiny: File

    override fun getLayoutId(): Int = fragmentType

    override fun onPkmnReady() {}

    /**
     * Inflates the summary item and fills it with the Pokémon's name and its species name, using
     * "?" when no species name is found for the current language.
     */
    fun createSummaryView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val speciesName = PokemonData.Companion.getSpeciesName(inflater.context, pkmn.pokemonId, pkmnLanguage) ?: "?"
        val summary = inflater.inflate(R.layout.item_pkmn_summary, container, false)
        bindPkmnHeader(summary, pkmn.name, speciesName)
        return summary
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ctx must be assigned first, because setPkmnLanguage's argument, detectNetworkState,
        // loadSprite and the click handlers all read it.
        ctx = inflater.context
        setPkmnLanguage(AppSettings.getPkmnLanguage(ctx))
        setHeader(createSummaryView(inflater, container, savedInstanceState))
        val view = inflater.inflate(R.layout.fragment_pkmn_sprites, container, false)
        view.setBackgroundColor(ThemeManager.INSTANCE.backgroundColor)

        // Current state of device and permissions
        state = detectNetworkState()
        layout = view.findViewById(R.id.pkmn_frag_sprite_layout)
        errorView = view.findViewById(R.id.pkmn_frag_sprite_failed)
        errorView.setTextColor(ThemeManager.getTextPrimaryColorValue())
        errorButton = view.findViewById(R.id.pkmn_frag_sprite_button)
        errorButton.setTextColor(ThemeManager.getTextPrimaryColorValue())
        view.findViewById<TextView>(R.id.pkmn_frag_sprite_normal_text).setTextColor(ThemeManager.getTextPrimaryColorValue())
        view.findViewById<TextView>(R.id.pkmn_frag_sprite_shiny_text).setTextColor(ThemeManager.getTextPrimaryColorValue())
        normalGif = view.findViewById(R.id.pkmn_frag_sprite_normal)
        shinyGif = view.findViewById(R.id.pkmn_frag_sprite_shiny)
        val comparison: SizeComparator = view.findViewById(R.id.pkmn_frag_sprite_comparison)
        // The comparison is loaded only when its art file is already on disk or the network state
        // is stateOk.
        if (comparison.artFile(pkmn.pokemonId, pkmn.form).exists() || state == stateOk) {
            comparison.loadPokemon(pkmn.pokemonId, pkmn.form, pkmn.height)
        }

        // Cached GIF files, the shiny one at id + 1
        val pokemonID = (pkmn.pokemonId shl 12) + (pkmn.form shl 4)
        // Example: pokemonId 25 and form 1 give (25 shl 12) + (1 shl 4) = 102400 + 16 = 102416, so
        // the files are 102416.gif and 102417.gif. The shifts leave the low four bits free, so the
        // shiny +1 cannot collide with another id or form key.
        fileNormal = File(ctx.cacheDir.path + "/gif", String.format(Locale.ENGLISH, "%d.gif", pokemonID))
        fileShiny = File(ctx.cacheDir.path + "/gif", String.format(Locale.ENGLISH, "%d.gif", pokemonID + 1))
        // The gif folder is created here, before any download can write a file into it.
        if (!fileNormal.parentFile!!.exists()) {
            fileNormal.parentFile!!.mkdirs()
        }
        // layout, errorView, errorButton and the two cache files must be assigned before this call.
        // The button handlers run only after onCreateView returns, by which time the sprite fields
        // are set.
        updateView()

        // Get name
        val dbTool = SqlTool(ctx, "pkmn_data")
        val localeKey = PkmnDatabaseHelper.languageName(8)
        val columns = arrayOf("_id", localeKey)
        val selection = "_id=" + pkmn.pokemonId
        // Only the first matching row is read. If no row matches, localeName keeps its previous
        // value.
        dbTool.query(columns, selection, null, null) { mPkmnCursor ->
            if (mPkmnCursor.moveToFirst()) {
                localeName = dbTool.getString(localeKey).lowercase(Locale.ROOT)
            }
        }
        // Both loads follow the name lookup, because a download URL is built from localeName.
        loadSprite(normalGif, fileNormal, localeName, state, false)
        loadSprite(shinyGif, fileShiny, localeName, state, true)
        // Passes on the header that was set from createSummaryView earlier in this method.
        listener?.onViewReady(header)
        return view
    }

    /**
     * Downloads only when the file is missing and the network state is stateOk; otherwise it shows
     * the cached file if one exists. When the file is missing and the network may not be used, the
     * ImageView is left as it is.
     */
    private fun loadSprite(view: ImageView, file: File, name: String, state: Int, shiny: Boolean) {
        if (!file.exists() && state == stateOk) {
            val downloader = Downloader(file, object : Downloader.DownloadListener {
                override fun onSuccess() {
                    val activity = activity
                    // The download calls back off the UI thread, so Glide is posted through the
                    // activity. If the fragment has no activity by then, the image is not shown,
                    // but the downloaded file stays cached.
                    activity?.runOnUiThread { Glide.with(ctx).load(file).into(view) }
                }

                override fun onFailure() {}
            }, false)
            val url: String
            url = if (shiny) {
                String.format(ctx.getString(R.string.sprite_host) + "/images/shiny-sprite/%s.gif", name)
            } else {
                String.format(ctx.getString(R.string.sprite_host) + "/images/normal-sprite/%s.gif", name)
            }
            downloader.execute(url)
        } else if (file.exists()) {
            Glide.with(ctx).load(file).into(view)
        }
    }

    /**
     * Maps the device to 0 (no active network), 1 (connected but not on Wi-Fi) or 2 (Wi-Fi), then
     * applies the setting: 2 always blocks, 0 accepts any connection, and any other value needs
     * Wi-Fi. Example: setting 1 on mobile data gives device state 1, so the result is stateNoWifi.
     */
    private fun detectNetworkState(): Int {
        // Check device connection type
        val manager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork and getNetworkCapabilities exist only from API 23, so older devices use
        // the deprecated NetworkInfo path instead.
        val deviceState: Int = if (Build.VERSION.SDK_INT >= 23) readCapabilitiesState(manager) else readNetworkInfoState(manager)

        // Check user preferences
        val internetAllows = AppSettings.getAllowInternet(ctx)
        return when {
            internetAllows == 2 -> stateBlocked
            internetAllows == 0 -> if (deviceState > 0) stateOk else stateNoInternet
            deviceState == 1 -> stateNoWifi
            deviceState == 2 -> stateOk
            else -> stateNoInternet
        }
    }

    private fun readCapabilitiesState(manager: ConnectivityManager): Int {
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return when {
            capabilities == null -> 0
            // Any other transport, such as cellular, falls to 1; validated internet access is not
            // checked.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
            else -> 1
        }
    }

    @Suppress("DEPRECATION")
    private fun readNetworkInfoState(manager: ConnectivityManager): Int {
        val activeNetworkInfo = manager.activeNetworkInfo
        return when {
            activeNetworkInfo == null -> 0
            // A network that is present but not connected counts as 1, not 0.
            activeNetworkInfo.isConnected && activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI -> 2
            else -> 1
        }
    }

    private fun updateView() {
        // Cached sprites stay visible beside the message when the network may not be used.
        val cached = if (fileNormal.exists() || fileShiny.exists()) View.VISIBLE else View.GONE
        // Each branch sets all three views, so a redraw after a state change leaves nothing from
        // the previous state.
        when (state) {
            stateOk -> {
                layout.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                errorButton.visibility = View.GONE
            }
            stateNoWifi -> {
                layout.visibility = cached
                errorView.visibility = View.VISIBLE
                errorButton.visibility = View.VISIBLE
                errorView.setText(R.string.pkmn_sprites_no_wifi)
                errorButton.setText(R.string.pkmn_sprites_button_allow)
                // Setting the preference to 0 allows any connection. The state is then detected
                // again before showSprite, so a device that is still offline ends up in
                // stateNoInternet.
                errorButton.setOnClickListener {
                    AppSettings.setAllowInternet(ctx, 0)
                    state = detectNetworkState()
                    showSprite()
                }
            }
            stateBlocked -> {
                layout.visibility = cached
                errorView.visibility = View.VISIBLE
                errorButton.visibility = View.VISIBLE
                errorView.setText(R.string.pkmn_sprites_blocked)
                errorButton.setText(R.string.pkmn_sprites_allow_internet)
                errorButton.setOnClickListener {
                    AppSettings.setAllowInternet(ctx, 0)
                    state = detectNetworkState()
                    showSprite()
                }
            }
            stateNoInternet -> {
                layout.visibility = cached
                errorView.visibility = View.VISIBLE
                errorButton.visibility = View.VISIBLE
                errorView.setText(R.string.pkmn_sprites_no_internet)
                errorButton.setText(R.string.pkmn_sprites_retry)
                // Retry leaves the preference unchanged and only detects the device connection
                // again.
                errorButton.setOnClickListener {
                    state = detectNetworkState()
                    showSprite()
                }
            }
        }
    }

    /**
     * Calling updateView after the loads also resets the button's handler to match the new state.
     */
    private fun showSprite() {
        loadSprite(normalGif, fileNormal, localeName, state, false)
        loadSprite(shinyGif, fileShiny, localeName, state, true)
        updateView()
    }
}
