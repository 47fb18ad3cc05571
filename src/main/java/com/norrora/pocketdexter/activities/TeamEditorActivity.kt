/*
 * Keeps the team being edited in memory and shows it as a list whose rows carry type-tinted
 * headers, a mini sprite, the display name and the localized ability. Apart from the load in
 * onCreate, TeamHelper is called only by the save and delete menu items. Search and editor results
 * change the in-memory team, then the whole list is refreshed. The member tapped is handed to
 * PkmnEditorActivity through a companion field set just before launch. editedIndex lets
 * onActivityResult remove that member afterwards.
 */
package com.norrora.pocketdexter.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pokemon.model.BattlePokemon
import app.pokemon.model.Team
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.TeamHelper
import com.norrora.pocketdexter.tools.ThemeManager

/**
 * Edits one team: started by TeamBuilderActivity with "newTeamName" or "teamId" (request 5310).
 * Members are added through SearchActivity (six at most) and edited in PkmnEditorActivity, whose
 * pages change the Pokémon handed over by the companion in place. Saving returns 2143 and deleting
 * 2704, both with "team_name"; Back keeps nothing.
 */
class TeamEditorActivity : BaseActivity() {
    private lateinit var team: Team
    /**
     * Position of the row last tapped. It is used only when the editor returns action 1.
     */
    private var editedIndex = 0
    private val adapter = MemberAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_editor)
        // -1 marks a new team: no file is loaded, and the name comes from newTeamName, or an empty
        // name if that extra is missing.
        val teamId = intent.getLongExtra("teamId", -1)
        team = if (teamId != -1L) TeamHelper.loadTeam(this, teamId) else Team(intent.getStringExtra("newTeamName") ?: "")
        findViewById<View>(R.id.team_editor_appbar).setBackgroundColor(ThemeManager.getActionColor())
        setUpToolbar(team.name, R.id.team_editor_toolbar)
        val list = findViewById<RecyclerView>(R.id.team_editor_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        val fab = findViewById<View>(R.id.team_editor_fab)
        // Coloured as the team list's + button.
        fab.backgroundTintList = ColorStateList.valueOf(
            if (ThemeManager.isDarkTheme()) ContextCompat.getColor(this, R.color.app_color_dark) else ThemeManager.getPrimaryColor())
        fab.setOnClickListener {
            // For example, with 5 members one more search starts, and with 6 taps are ignored.
            if (team.memberCount < 6) {
                startActivityForResult(Intent(this, SearchActivity::class.java).putExtra("showDefault", true), REQUEST_SEARCH)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_team_editor, menu)
        // AnalysisActivity loads the team from its file, so only a saved team can be analysed.
        menu.findItem(R.id.team_editor_analysis).isVisible = intent.hasExtra("teamId")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.team_editor_save -> {
                TeamHelper.saveTeam(this, team)
                finishWithTeam(2143)
            }
            R.id.team_editor_delete -> {
                TeamHelper.deleteTeam(this, team)
                finishWithTeam(2704)
            }
            R.id.team_editor_analysis ->
                startActivity(Intent(this, AnalysisActivity::class.java).putExtra("teamId", team.createdAt))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun finishWithTeam(resultCode: Int) {
        setResult(resultCode, Intent().putExtra("team_name", team.name))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful search with data adds a member. It is built fresh from id and form, so
        // it gets the species defaults such as first ability and level 50. A missing extra becomes
        // 0.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            team.addMember(BattlePokemon(this, data.getIntExtra("id", 0), data.getIntExtra("form", 0)))
        } else if (requestCode == REQUEST_EDIT && data?.getIntExtra("action", 0) == 1) {
            team.removeMember(editedIndex)
        }
        // The refresh also runs when nothing was added or removed, which shows the edits the
        // editor made in place.
        adapter.notifyDataSetChanged()
    }

    private inner class MemberAdapter : RecyclerView.Adapter<MemberAdapter.MemberHolder>() {
        override fun getItemCount(): Int = team.memberCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder =
            MemberHolder(layoutInflater.inflate(R.layout.item_team_editor_pkmn, parent, false))

        override fun onBindViewHolder(holder: MemberHolder, position: Int) {
            val member = team.getMember(position)
            // Type ids are shifted by one for getTypeColor, so type1 0 asks for colour 1. A type2
            // of -1 repeats the first colour, so both header halves match.
            val primaryColor = ThemeManager.getTypeColor(this@TeamEditorActivity, member.type1 + 1)
            val secondaryColor = if (member.type2 != -1) ThemeManager.getTypeColor(this@TeamEditorActivity, member.type2 + 1) else primaryColor
            holder.header1.imageTintList = ColorStateList.valueOf(primaryColor)
            holder.header2.imageTintList = ColorStateList.valueOf(secondaryColor)
            holder.icon.setImageDrawable(IconManager.spriteLoader.loadMiniSprite(this@TeamEditorActivity, member.pokemonId, member.form))
            holder.nickname.text = member.displayName
            // This runs one database query each time a row is bound, and on a match it overwrites
            // the ability's name in place.
            member.ability.localize(this@TeamEditorActivity, AppSettings.getDefaultLanguage())
            holder.ability.text = member.ability.name
            holder.itemView.setOnClickListener {
                // adapterPosition is read at click time rather than captured at bind, so it
                // follows rows that have shifted since.
                editedIndex = holder.adapterPosition
                // Set before launch, since the Intent carries no member data.
                currentPkmn = member
                startActivityForResult(Intent(this@TeamEditorActivity, PkmnEditorActivity::class.java), REQUEST_EDIT)
            }
        }

        inner class MemberHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.item_pkmn_icon)
            val header1: ImageView = view.findViewById(R.id.item_pkmn_header_1)
            val header2: ImageView = view.findViewById(R.id.item_pkmn_header_2)
            val nickname: TextView = view.findViewById(R.id.item_pkmn_nickname)
            val ability: TextView = view.findViewById(R.id.item_pkmn_ability)

            init {
                view.setBackgroundColor(ThemeManager.getBackgroundTint())
                nickname.setTextColor(ThemeManager.getTextPrimaryColorValue())
                ability.setTextColor(ThemeManager.getTextPrimaryColorValue())
            }
        }
    }

    companion object {
        private const val REQUEST_SEARCH = 9795
        private const val REQUEST_EDIT = 4210

        /** The member being edited: PkmnEditorActivity and its pages change this object in place. */
        private lateinit var currentPkmn: BattlePokemon

        /**
         * All three getters return the same object. Calling any of them before a row has been
         * tapped throws UninitializedPropertyAccessException, because the lateinit field is still
         * unset.
         */
        fun getCurrentPkmn(): BattlePokemon = currentPkmn

        fun getEditedPokemon(): BattlePokemon = currentPkmn

        fun getBattlePkmn(): BattlePokemon = currentPkmn
    }
}
