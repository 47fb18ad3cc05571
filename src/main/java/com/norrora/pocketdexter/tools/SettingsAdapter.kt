package com.norrora.pocketdexter.tools

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrora.pocketdexter.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsAdapter(
    private val context: Context,
    private val listener: SettingsListener
) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

    private val items = ArrayList<SettingsItem>()
    /**
     * A payload bind sets this to false, and the full bind it delegates to reads it. Reaching the
     * end of a full bind sets it back to true, so it affects only that one bind.
     */
    private var checkedListenerEnabled = true

    // --- Datenmodell für ein Listenelement ---
    class SettingsItem {
        /**
         * Used to find the item in setItemSubtitle and passed to the listener; the adapter does
         * not require it to be unique.
         */
        val itemId: Int
        val title: String
        var subtitle: String // 'var' statt 'val', damit wir den Untertitel nachladen können!
        val iconResId: Int   // 0, wenn ein Drawable als Icon genutzt wird
        val isSectionHeader: Boolean
        val isEmphasized: Boolean // Hervorhebung (z.B. Superheader)
        var toggleState: Int  // -1 = kein Schalter, 0 = Aus, 1 = An

        // Wir halten das Drawable im Modell für Untermenüs
        // Für alle normalen Elemente ein Resource-Icon
        var iconDrawable: Drawable? = null

        // Hilfsvariable, um schnell zu erkennen, ob dies ein klickbarer Toggle ist
        val isToggleable: Boolean
            get() = toggleState != -1


        // Normales Element mit Icon
        constructor(itemId: Int, title: String, iconResId: Int, switchState: Int) {
            this.itemId = itemId
            this.title = title
            this.subtitle = ""
            this.iconResId = iconResId
            this.isEmphasized = false
            this.isSectionHeader = false
            this.toggleState = switchState
        }

        // Untermenü 1. Ebene (behält das Bild)
        constructor(itemId: Int, title: String, icon: Drawable) {
            this.itemId = itemId
            this.title = title
            this.subtitle = ""
            // With iconDrawable set, onBindViewHolder ignores iconResId and draws the drawable
            // untinted.
            this.iconResId = 0 // Kein Standard-Icon
            this.isEmphasized = false
            this.isSectionHeader = false
            this.iconDrawable = icon
            this.toggleState = -1 // Untermenüs sind nie Toggles
        }

        // Element MIT Untertitel (optional mit Switch)
        constructor(itemId: Int, title: String, subtitle: String, iconResId: Int, switchState: Int) {
            this.itemId = itemId
            this.title = title
            this.subtitle = subtitle
            this.iconResId = iconResId
            this.toggleState = switchState
            isEmphasized = false
            isSectionHeader = false
        }

        // Section-Header (hervorgehoben, wird über isEmphasized dargestellt)
        constructor(title: String) {
            // All headers share itemId 0, so setItemSubtitle(0, ...) changes the first header in
            // the list.
            this.itemId = 0
            this.title = title
            this.subtitle = ""
            this.iconResId = 0
            this.isEmphasized = true // Hervorhebung für Section-Header
            isSectionHeader = false
            this.toggleState = -1 // Keine Option für ein Parent-Element der Hierarchie
        }
    }

    // --- Methoden zum Hinzufügen der Elemente ---

    fun addIconItem(id: Int, title: String, icon: Drawable) {
        // The add methods only append and send no change notification, so they must run before the
        // list is shown or be followed by a notify call.
        items.add(SettingsItem(id, title, icon))
    }

    fun addItem(context: Context, id: Int, titleResId: Int, iconResId: Int) {
        val title = context.getString(titleResId)
        items.add(SettingsItem(id, title, iconResId, -1))
    }

    fun addItemWithSubtitle(context: Context, id: Int, titleResId: Int, subtitleResId: Int, iconResId: Int) {
        val title = context.getString(titleResId)
        val subtitle = context.getString(subtitleResId)
        items.add(SettingsItem(id, title, subtitle, iconResId, -1))
    }

    fun addToggleItem(context: Context, id: Int, titleResId: Int, subtitleResId: Int, iconResId: Int, isChecked: Boolean) {
        val title = context.getString(titleResId)
        val subtitle = context.getString(subtitleResId)
        // Zählt als Element mit Toggle (Status: 0 oder 1)
        items.add(SettingsItem(id, title, subtitle, iconResId, if (isChecked) 1 else 0))
    }

    // Element mit Untertitel als Text, dessen Untertitel sich dynamisch ändern kann
    fun addSubtitleItem(context: Context, id: Int, titleResId: Int, initialSubtitle: String, iconResId: Int) {
        val title = context.getString(titleResId)
        items.add(SettingsItem(id, title, initialSubtitle, iconResId, -1))
    }

    fun addHeader(context: Context, titleResId: Int) {
        val title = context.getString(titleResId)
        items.add(SettingsItem(title))
    }

    // Untertitel eines existierenden Items nachträglich setzen
    fun setItemSubtitle(itemId: Int, newSubtitle: String, silent: Boolean = false) {
        // 1. Wir suchen das Element anhand seiner itemId
        for (i in items.indices) {
            // Only the first item with this id is updated. The model changes at once; with silent
            // the row keeps its old text until it is bound again.
            if (items[i].itemId == itemId) {

                // 2. Untertitel im Modell ändern
                items[i].subtitle = newSubtitle

                // 3. RecyclerView benachrichtigen, damit dieses spezifische Item neu gezeichnet wird
                if(!silent) {
                        // Mit Payload, damit der Schalter beim Neuzeichnen nicht neu initialisiert wird
                        CoroutineScope(Dispatchers.Main).launch {
                            // Posting to the main thread lets callers be on any thread. The
                            // payload value is never read; onBindViewHolder only checks that a
                            // non-null first payload exists. If RecyclerView delivers an empty
                            // payload list instead, the switch is set up again.
                            notifyItemChanged(i, listOf(159753))
                        }
                }

                // maximal ein Element
                break
            }
        }
    }

    // --- ViewHolder ---
    // Speichert alle View-Referenzen
    class SettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout: LinearLayout
        val titleView: TextView
        val subtitleView: TextView
        val iconView: ImageView
        val switchView: SmartSwitch

        // Erfasst alle Views
        init {
            rootLayout = itemView.findViewById(R.id.item_root_layout)
            titleView = itemView.findViewById(R.id.item_title)
            subtitleView = itemView.findViewById(R.id.item_subtitle)
            iconView = itemView.findViewById(R.id.item_icon)
            switchView = itemView.findViewById(R.id.item_switch)
        }

    }

    // --- Adapter Methoden ---
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        // With attachToRoot false, the parent supplies the LayoutParams and RecyclerView adds the
        // view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_generic, parent, false)
        return SettingsViewHolder(view)
    }

    // Bei einem Payload wird der Schalter beim nächsten Binden nicht neu initialisiert
    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any non-null first payload skips switch setup in the full bind below; everything else is
        // still rebound.
        if(payloads.firstOrNull() != null) {
            checkedListenerEnabled = false // Selektiv Listener abgeschaltet
        }
        onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        println("onBindViewHolder: position = $position")
        val item: SettingsItem = items[position]

        if (item.isSectionHeader) {
            // Nur den Untertitel anzeigen
            holder.titleView.visibility = View.GONE
            holder.iconView.visibility = View.GONE
            holder.switchView.visibility = View.GONE
            holder.subtitleView.text = item.subtitle
            return
        } else {
            // Standard-Element (oder Untermenü)

            holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // WICHTIG: Wenn das Element einen Schalter hat (0 oder 1),
                    // wird der Klick auf den SMARTSWITCH VERSCHOBEN!
                    if (item.isToggleable) {
                        holder.switchView.toggle()
                    } else {
                        listener.onItemClick(v, item.itemId)
                    }
                }
            })

            // Titel setzen
            holder.titleView.text = item.title
            holder.titleView.visibility = View.VISIBLE

            // Auswahl der Darstellung der Levels
            if (item.isEmphasized) {
                holder.titleView.setTextColor(ThemeManager.getPrimaryColor())
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                holder.titleView.setTypeface(holder.titleView.typeface, Typeface.BOLD)
                holder.iconView.visibility = View.GONE // Kein ICON
                holder.subtitleView.visibility = View.GONE
            } else {
                holder.titleView.setTextColor(ThemeManager.getTextPrimaryColor())
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                holder.titleView.setTypeface(null, Typeface.NORMAL)
                holder.iconView.visibility = View.VISIBLE // Hier: ICON
            }

            holder.subtitleView.setTextColor(ThemeManager.getTextSecondaryColor())

            // Untertitel setzen, leerer Untertitel wird ausgeblendet
            if (item.subtitle == "") {
                holder.subtitleView.text = item.subtitle
                holder.subtitleView.visibility = View.GONE
            } else {
                holder.subtitleView.text = item.subtitle

                // Unteren Abstand des Titels entfernen
                holder.subtitleView.visibility = View.VISIBLE
                // The cast requires the parent of item_title to be a LinearLayout. The bottom
                // margin is set to 0 so the subtitle sits right under the title.
                val layoutParams = holder.titleView.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(layoutParams.marginStart, layoutParams.topMargin, layoutParams.marginEnd, 0)
                holder.titleView.layoutParams = layoutParams
            }

            // Ressourcen-Icons werden eingefärbt, Drawables unverändert gezeichnet
            if (item.iconDrawable == null) {
                holder.iconView.setImageResource(item.iconResId)
                holder.iconView.scaleType = ImageView.ScaleType.CENTER
                val iconColor = ThemeManager.getIconColor()

                // SRC_IN keeps the icon's shape and replaces its colours with the theme icon
                // colour.
                holder.iconView.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, BlendModeCompat.SRC_IN)
                holder.iconView.visibility = if (item.isEmphasized) View.GONE else View.VISIBLE
            } else {
                holder.iconView.setImageDrawable(item.iconDrawable)
                holder.iconView.scaleType = ImageView.ScaleType.FIT_XY
                // A recycled view may still carry the tint from an earlier resource icon.
                holder.iconView.clearColorFilter()
            }

            // Schalter nur initialisieren, wenn er nicht per Payload abgeschaltet wurde
            if (item.isToggleable && checkedListenerEnabled) {
                holder.switchView.visibility = View.VISIBLE

                // Zustand setzen und Listener zuweisen
                holder.switchView.tag = item.itemId

                // Replaced on every full bind so a recycled switch reports this item's id. Writing
                // toggleState back lets a later full bind restore the same state.
                holder.switchView.setOnCheckedChangeListener { isChecked ->
                    listener.onToggle(holder.rootLayout, item.itemId, isChecked)
                    item.toggleState = if (isChecked) 1 else 0
                }

                // -1: Schalter deaktivieren
                if (item.toggleState == -1) {
                    holder.switchView.isEnabled = false
                } else {
                    // Anfangszustand setzen
                    holder.switchView.isEnabled = true
                    holder.switchView.setCheckedForInit(item.toggleState == 1)
                }
            } else if (!item.isToggleable) {
                holder.switchView.visibility = View.GONE
            }
        }

        // Resets the payload flag so that only the bind that received the payload skips switch
        // setup.
        checkedListenerEnabled = true
    }

    override fun getItemCount(): Int {
        return items.size
    }


    // --- Interface für Klick-Events ---
    interface SettingsListener {
        /**
         * Called for rows without a switch; rows with a switch report through onToggle with the
         * new checked state.
         */
        fun onItemClick(v: View, id: Int)
        fun onToggle(rootLayout: View, id: Int, current: Boolean)
    }

}
