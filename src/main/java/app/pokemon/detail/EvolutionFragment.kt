/*
 * Shows the evolution family of the current Pokémon as a list. onCreateView sets the language,
 * builds the summary header and loads the family's evolution steps. It then queries every source
 * and target Pokémon in one call and stores their names and sprites under a combined id, which
 * EvoAdapter looks up again for each row. Each row's icons carry their national and form ids as
 * tags, so onClick can open that Pokémon in a new PkmnActivity. When the family has no steps, a
 * centred text replaces the list.
 */
package app.pokemon.detail

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.pokemon.model.EvoData
import app.pokemon.model.PokemonData
import com.norrora.pocketdexter.R
import com.norrora.pocketdexter.activities.PkmnActivity
import com.norrora.pocketdexter.tools.AppSettings
import com.norrora.pocketdexter.tools.IconManager
import com.norrora.pocketdexter.tools.PokemonQuery
import com.norrora.pocketdexter.tools.ThemeManager
import java.util.Locale

class EvolutionFragment : BasePkmnFragment() {

    private lateinit var evoData: ArrayList<EvoData>
    private lateinit var ctx: Context
    /**
     * Display names keyed by the combined id (national id plus form shifted left 16). They are
     * filled in onCreateView from the query results.
     */
    private val names:SparseArray<String> = SparseArray()
    /**
     * Sprites under the same keys as names.
     */
    private val images:SparseArray<BitmapDrawable> = SparseArray()
    private val layoutMode = 1
    private val language = AppSettings.getDefaultLanguage()
    private var cache: MutableMap<Any?,Any?>? = null

    override fun getLayoutId(): Int = layoutMode

    override fun onPkmnReady() {
        cache?.clear()
    }

    /**
     * Builds the header view and binds pkmn.name beside the localized species name, using "?" when
     * no species name is found. It reads pkmnLanguage, so it must run after that field is set.
     */
    fun createSummaryView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.item_pkmn_summary, container, false)
        val tempContext = inflater.context
        var name = PokemonData.Companion.getSpeciesName(tempContext, pkmn.pokemonId, pkmnLanguage)
        if(name == null){
            name = "?"
        }
        bindPkmnHeader(v, pkmn.name, name)

        return v
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tempContext: Context = inflater.context
        ctx = tempContext
        // Must run before createSummaryView, which passes pkmnLanguage to getSpeciesName.
        pkmnLanguage = AppSettings.getPkmnLanguage(ctx)
        // Stored in the inherited header field and handed to the listener once the body view is
        // built.
        header = createSummaryView(inflater, container, savedInstanceState)
        var v = inflater.inflate(R.layout.fragment_pkmn_evo, container, false)
        val pkmnSettings = AppSettings.getPkmnLanguage(ctx)

        val family = pkmn.family
        // Each entry is one evolution step from pkmnId/pkmnFormId to evolvesToId/evolvesToFormId.
        evoData = EvoData.companion.findByFamily(ctx, family)

        if (evoData.isNotEmpty()) {
            // each evolution step queries its source and its target: {id, 0, form}
            val evoSequence = Array(evoData.size * 2){_->
                IntArray(0)
            }
            // Even slots hold a step's source and odd slots its target. For example, with two
            // steps there are four slots, and slot 3 gives id 1 and so reads
            // evoData[1].evolvesToId and evolvesToFormId.
            for (i in evoSequence.indices) {
                val id = i / 2
                val firstQueryId = (if (i % 2 == 0) evoData[id].pkmnId else evoData[id].evolvesToId)
                val secondQueryId =   if (i % 2 == 0) evoData[id].pkmnFormId else evoData[id].evolvesToFormId
                evoSequence[i] = intArrayOf(firstQueryId, 0, secondQueryId)
            }
            // Results are keyed by their uniqueId, which getView rebuilds from the step's ids to
            // find names and images.
            val molds = PokemonQuery.INSTANCE.queryPkmnArray(ctx, pkmnSettings, evoSequence)
            molds.forEach {
                names.put(it.uniqueId, it.getDisplayName(ctx))
                images.put(it.uniqueId, IconManager.spriteLoader.loadSprite(ctx, it.nationalId, it.formId))
            }
            val list: ListView = v.findViewById(R.id.pkmn_evo_list)
            list.setBackgroundColor(ThemeManager.INSTANCE.backgroundColor)
            list.adapter = EvoAdapter()
        }else{
            // The returned view becomes this TextView, not the inflated fragment_pkmn_evo layout.
            val tv = TextView(ctx)
            v = tv
            tv.setText(R.string.pkmn_no_evolution)
            tv.setBackgroundColor(ThemeManager.INSTANCE.backgroundColor)
            tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            tv.gravity = Gravity.CENTER
            evoData.clear()
        }
        // Runs in both branches, so the header is always delivered.
        listener?.onViewReady(header)
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears cache the same way a new Pokémon does.
        onPkmnReady()
    }

    private inner class EvoAdapter: BaseAdapter(),View.OnClickListener{
        /**
         * One row per evolution step.
         */
        override fun getCount(): Int = evoData.size

        override fun getItem(position: Int) = null

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Reuses a recycled row when the ListView supplies one; otherwise inflates
            // item_pkmn_evo.
            var obj = convertView
            if(obj == null){
                obj = layoutInflater.inflate(R.layout.item_pkmn_evo, parent, false)
            }
            val view = obj!!
            val data = evoData[position]
            try {
                // same key layout as the query results: id in the low bits, form above bit 16
                val evoId1 = data.pkmnId + (data.pkmnFormId shl 16)
                val evoId2 = data.evolvesToId + (data.evolvesToFormId shl 16)
                val pkmnName1: TextView = view.findViewById(R.id.pkmn_evo_name1)
                val pkmnName2: TextView = view.findViewById(R.id.pkmn_evo_name2)
                val summary: TextView = view.findViewById(R.id.pkmn_evo_summary)
                val method: TextView = view.findViewById(R.id.pkmn_evo_method)
                pkmnName1.setTextColor(ThemeManager.getTextPrimaryColorValue())
                pkmnName2.setTextColor(ThemeManager.getTextPrimaryColorValue())
                summary.setTextColor(ThemeManager.getTextPrimaryColorValue())
                method.setTextColor(ThemeManager.getTextPrimaryColorValue())
                val icon1 = view.findViewById<ImageView>(R.id.pkmn_evo_icon1)
                val icon2 = view.findViewById<ImageView>(R.id.pkmn_evo_icon2)
                // A key with no stored name fails this cast. The exception is caught below, and
                // the row is returned with only the fields bound before that point.
                val name1 = (names[evoId1] as String).uppercase(Locale.getDefault())
                val name2 = (names[evoId2] as String).uppercase(Locale.getDefault())
                val methodText = data.getMethodText(ctx)
                // Gets the uppercased names, so the description shows them in the same case as the
                // labels.
                val chattyText = data.getChattyDescription(ctx, language,name1,name2)
                method.text = methodText
                summary.text = chattyText
                pkmnName1.text = name1
                pkmnName2.text = name2

                icon1.setImageDrawable(images[evoId1])
                icon2.setImageDrawable(images[evoId2])
                icon1.setOnClickListener(this)
                icon2.setOnClickListener(this)
                // onClick reads these tags back. Both must be set on every bind because rows are
                // recycled.
                icon1.setTag(R.string.key_national_id, data.pkmnId)
                icon1.setTag(R.string.key_form_id, data.pkmnFormId)
                icon2.setTag(R.string.key_national_id, data.evolvesToId)
                icon2.setTag(R.string.key_form_id, data.evolvesToFormId)

            } catch (e: Exception) {

                // Attaches the failing EvoData to the trace so the step can be identified in the
                // log.
                e.addSuppressed(Exception("Cannot create view for EvoData $data"))
                e.printStackTrace()
            }
            return view
        }

        override fun onClick(v: View) {
            val id = v.getTag(R.string.key_national_id) as Int
            val formId = v.getTag(R.string.key_form_id) as Int
            // form 768 is never opened
            if (formId == 768) {
                return
            }

            // Tapping the Pokémon this screen already shows does nothing.
            if (id == pkmn.pokemonId && formId == pkmn.form) {
                return
            }

            // The national id and form travel as the "pkmnId" and "formId" extras.
            val intent = Intent(context, PkmnActivity::class.java).also {
                it.putExtra("pkmnId", id)
                it.putExtra("formId", formId)
            }
            startActivity(intent)
        }
    }
}
