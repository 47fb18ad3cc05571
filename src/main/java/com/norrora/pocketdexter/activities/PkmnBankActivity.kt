/*
 * Shows the Pokémon that PkmnBank keeps as a list, each row with its mini sprite and display name.
 * onCreate themes the toolbar and its navigation icon and fills the activity's own list through
 * PkmnBank.loadBank. It then attaches an anonymous adapter that reads that same list by position.
 */
package com.norrora.pocketdexter.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pokemon.model.BattlePokemon
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.PkmnBank
import com.norrora.pocketdexter.tools.ThemeManager

/** The drawer's Pokémon bank: the Pokémon that PkmnBank keeps, each with its icon and name. */
class PkmnBankActivity : BaseActivity() {
    /**
     * The adapter keeps no copy and reads this list on every bind.
     */
    private val pkmns = ArrayList<BattlePokemon>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pkmn_bank)
        findViewById<View>(R.id.pkmn_bank_toolbar).setBackgroundColor(ThemeManager.getActionColor())
        setUpToolbar(getString(R.string.pkmn_bank_title), R.id.pkmn_bank_toolbar)
        // The ?. skips tinting when the toolbar has no navigation icon. SRC_IN recolours the
        // icon's shape with the overlay colour.
        findViewById<Toolbar>(R.id.pkmn_bank_toolbar).navigationIcon?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getOverlayColor(), BlendModeCompat.SRC_IN)
        PkmnBank.loadBank(this, pkmns)
        val list = findViewById<RecyclerView>(R.id.pkmn_bank_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int = pkmns.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = layoutInflater.inflate(R.layout.item_team_editor_pkmn, parent, false)
                // The row layout is shared with the team editor. Hiding its expand control leaves
                // only the icon and name, and no click listener is ever set, so rows only display.
                view.findViewById<View>(R.id.item_pkmn_expand).visibility = View.GONE
                view.findViewById<TextView>(R.id.item_pkmn_nickname).setTextColor(ThemeManager.getTextPrimaryColorValue())
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val pkmn = pkmns[position]
                holder.itemView.findViewById<ImageView>(R.id.item_pkmn_icon)
                    .setImageDrawable(IconManager.spriteLoader.loadMiniSprite(this@PkmnBankActivity, pkmn.pokemonId, pkmn.form))
                // displayName is the nickname, or the localized species name when the nickname is
                // empty.
                holder.itemView.findViewById<TextView>(R.id.item_pkmn_nickname).text = pkmn.displayName
            }
        }
    }
}
