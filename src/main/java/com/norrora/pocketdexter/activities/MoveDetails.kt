/*
 * Shows one move's details. The move is looked up by the integer "moveId" from the launching
 * intent, together with the value from AppSettings.getPkmnLanguage. onCreate does all the work in
 * order: it loads the move, builds the stat texts with createStatText, and tints views from the
 * move's type color. It then wires the floating button to open PokedexActivity with the move id
 * and hides or shows that button on scroll. For classId 3 it also fills a list through
 * MoveListAdapter, whose rows open further MoveDetails screens.
 */
package com.norrora.pocketdexter.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import app.pokemon.model.Move

import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.ThemeManager
import com.norrora.pocketdexter.ui.ListViewStatic
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MoveDetails : BaseActivity() {

    /**
     * Set in onCreate; MoveListAdapter reads it when constructed, so the adapter may only be built
     * after the lookup has succeeded.
     */
    private lateinit var move: Move

    /**
     * The default 8 is replaced in onCreate before any query uses it.
     */
    private var generation = 8

    /**
     * Builds two-line text: a small label in the secondary color, then the value in bold primary
     * color. Example: "Power" and "90" give "Power\n90". The label spans cover 0..5, and the value
     * spans cover 5 to the end, including the newline.
     */
    fun createStatText(label: String, value: String): SpannableString {
        val text = SpannableString("$label\n$value")
        text.setSpan(StyleSpan(Typeface.BOLD), label.length, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        text.setSpan(RelativeSizeSpan(0.75f), 0, label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        text.setSpan(ForegroundColorSpan(ThemeManager.getTextSecondaryColor()), 0, label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        text.setSpan(ForegroundColorSpan(ThemeManager.getTextPrimaryColorValue()), label.length, text.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_details)

        val toolbar = findViewById<Toolbar>(R.id.move_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.navigationIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getIconColor(), BlendModeCompat.SRC_IN)
        )
        generation = AppSettings.getPkmnLanguage(this)
        // The id is -1 when the extra is absent. A null lookup calls activityFailed with
        // "move_<id>" and leaves onCreate, so nothing below runs without a move.
        val moveId = intent.getIntExtra("moveId", -1)
        move = Move.query.findById(this, moveId, generation) ?: return activityFailed(null, "move_$moveId")

        // A value of -1 in power, accuracy, powerPoint or contest is shown as "-". Any other
        // contest value indexes contest_list directly.
        val str_power = createStatText(
            getString(R.string.pkmn_move_power),
            if (move.power == -1) "-" else "${move.power}"
        )
        val str_accuracy = createStatText(
            getString(R.string.pkmn_move_accuracy),
            if (move.accuracy == -1) "-" else "${move.accuracy}"
        )
        val str_powerpoint = createStatText(
            getString(R.string.pkmn_move_pp),
            if (move.powerPoint == -1) "-" else "${move.powerPoint}"
        )
        val str_contest = createStatText(
            getString(R.string.pkmn_move_contest),
            if (move.contest == -1) "-" else resources.getStringArray(R.array.contest_list)[move.contest]
        )

        findViewById<TextView>(R.id.move_name).text = move.name
        findViewById<TextView>(R.id.move_class).text = resources.getStringArray(R.array.class_list)[move.classId]
        // The type index is shifted by one into type_list. The same +1 is used for the type colors
        // below, so type 0 reads entry 1 everywhere.
        findViewById<TextView>(R.id.move_type).text = resources.getStringArray(R.array.type_list)[move.type + 1]
        findViewById<TextView>(R.id.move_power).text = str_power
        findViewById<TextView>(R.id.move_accuracy).text = str_accuracy
        findViewById<TextView>(R.id.move_pp).text = str_powerpoint
        findViewById<TextView>(R.id.move_contest).text = str_contest

        val moveDescriptionTextView = findViewById<TextView>(R.id.move_desc)
        moveDescriptionTextView.text = move.getDescription(this)

        val typeColor = ThemeManager.getTypeColor(this, move.type + 1)
        val typeTextColor = ThemeManager.getFontTypeColor(this, move.type + 1)
        // Dark theme picks the light gradient drawable. The type color tint is applied on top of
        // it right after.
        findViewById<ConstraintLayout>(R.id.move_layout).setBackgroundResource(
            when (ThemeManager.isDarkTheme()) {
                true -> R.drawable.move_gradient_light
                else -> R.drawable.move_gradient
            }
        )
        findViewById<ConstraintLayout>(R.id.move_layout).backgroundTintList = ColorStateList.valueOf(typeColor)
        findViewById<TextView>(R.id.move_type).backgroundTintList = ColorStateList.valueOf(typeColor)
        findViewById<TextView>(R.id.move_type).setTextColor(typeTextColor)
        findViewById<TextView>(R.id.move_name).setTextColor(ThemeManager.getTextPrimaryColorValue())
        findViewById<TextView>(R.id.move_class).setTextColor(ThemeManager.getTextPrimaryColorValue())
        moveDescriptionTextView.setTextColor(ThemeManager.getTextPrimaryColorValue())
        // The condition reduces to API 26 or higher, because Q implies O. justificationMode exists
        // only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            moveDescriptionTextView.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        }

        val pokedexFab = findViewById<FloatingActionButton>(R.id.move_search)
        // Any nonzero zMove hides the button. Its tint and click listener are still set below.
        if (move.zMove != 0) {
            pokedexFab.visibility = View.GONE
        }
        pokedexFab.backgroundTintList = ColorStateList.valueOf(typeColor)
        pokedexFab.setOnClickListener {
            val intent = Intent(this, PokedexActivity::class.java)
            intent.putExtra("withMove", move.id)
            startActivity(intent)
        }

        // Captured by the scroll listener; holds the scrollY from the previous callback.
        var previousScroll = 0
        val scrollView = findViewById<ScrollView>(R.id.move_scrollview)
        // hide() is called while scrolling down, and show() while scrolling up or when the position
        // stays at the top. previousScroll must be updated after the comparison.
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            if (scrollView.scrollY > previousScroll) {
                pokedexFab.hide()
            } else if (scrollView.scrollY < previousScroll) {
                pokedexFab.show()
            } else if (scrollView.scrollY <= 0) {
                pokedexFab.show()
            }
            previousScroll = scrollView.scrollY
        }

        val moveSeparator = findViewById<View>(R.id.move_separator)
        // In dark theme the separator uses the type color at half brightness.
        var systemColor = typeColor
        if (ThemeManager.isDarkTheme()) {
            systemColor = darkenColor(systemColor)
        }
        moveSeparator.backgroundTintList = ColorStateList.valueOf(systemColor)

        // A transparent status bar plus the layout flags lets content draw behind the status bar.
        // The light-status-bar flag is added only on API 23+ and only in dark theme.
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ThemeManager.isDarkTheme()) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // The same-type move list is built only for classId 3. Clicking a row reads the move id
        // that getView stored in the row's tag.
        if (move.classId == 3) {
            val moveList = findViewById<ListViewStatic>(R.id.move_base_list)
            moveList.adapter = MoveListAdapter()
            moveList.setOnItemClickListener { _, view, _, _ ->
                val intent = Intent(this, MoveDetails::class.java)
                intent.putExtra("moveId", view.tag as Int)
                startActivity(intent)
            }
            if (ThemeManager.isDarkTheme()) {
                moveList.divider?.setTintList(ColorStateList.valueOf(0x7f000000))
            }
        }
    }

    // Halves the brightness and masks the result with the given alpha.
    private fun darkenColor(color : Int, alpha : Int = 0xFF) : Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Only the value channel changes. For example, 0.8 becomes 0.4 while hue and saturation
        // stay the same.
        hsv[2] *= 0.5f
        // With the default alpha 0xFF, the mask (0xFF shl 24)+0xffffff is all ones, so the color
        // is kept as is. With 0x80, the mask is 0x80FFFFFF, and the opaque HSV result gets alpha
        // 0x80.
        return Color.HSVToColor(hsv) and ((alpha shl 24)+0xffffff)
    }

    inner class MoveListAdapter : BaseAdapter() {

        /**
         * Fetched once, when the adapter is constructed, from the current move and generation.
         * getCount and getView index this list by position.
         */
        private val baseMoves = Move.query.findSameTypeMoves(this@MoveDetails, move, generation)

        override fun getCount(): Int {
            return baseMoves.size
        }

        /**
         * Returns the position rather than the Move, so the click handler relies on view.tag
         * instead.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses convertView when one is given, otherwise inflates a new row. Texts, colors
            // and tag are all reset on every call, so a recycled row keeps nothing from its
            // previous position.
            var view = convertView
                ?: this@MoveDetails.layoutInflater.inflate(R.layout.item_move_new, parent, false)

            val item = baseMoves[position]
            // Built as "<power label>:<power>" with no "-" substitution, so a power of -1 appears
            // here as "-1".
            val type = getString(R.string.pkmn_move_power) + ":" + item.power
            view.findViewById<TextView>(R.id.item_move_name).text = item.name
            view.findViewById<TextView>(R.id.item_move_details).text =
                " \u2022 " + this@MoveDetails.resources.getStringArray(R.array.class_list)[item.classId]
            view.findViewById<TextView>(R.id.item_move_type).text = type
            // The id is boxed as an Int, matching the cast in the item click listener in onCreate.
            view.tag = item.id

            view.findViewById<TextView>(R.id.item_move_name).setTextColor(ThemeManager.getTextPrimaryColorValue())
            view.findViewById<TextView>(R.id.item_move_details).setTextColor(ThemeManager.getTextSecondaryColor())
            view.findViewById<TextView>(R.id.item_move_type).setTextColor(ThemeManager.getTextSecondaryColor())

            return view
        }
    }

}
