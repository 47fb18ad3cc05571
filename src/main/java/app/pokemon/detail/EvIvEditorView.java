/*
 * Provides the editor screen for either the EVs or the IVs of the Pokémon being edited in
 * TeamEditorActivity, chosen by evMode. The constructor inflates the layout, reads the edited
 * Pokémon's EV or IV array, and hands each of six EvIvBar views its stat index, its starting value
 * and this object as listener. Each bar change comes back through onValueChanged, which writes the
 * value straight into that shared array and, in EV mode, refreshes the total text, progress bar
 * and over-limit icon. In IV mode, onEditDone recomputes the hidden power type and damage shown in
 * the info item from the current bar values.
 */
package app.pokemon.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.activities.TeamEditorActivity;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.EvIvBar;
import com.norrora.pocketdexter.ui.PkmnItem;

public final class EvIvEditorView extends ViewHost implements EvIvBar.EvIvBarListener {

    /**
     * Fixed for the view's lifetime; it decides which array is read and written and which widgets
     * are shown.
     */
    private final boolean evMode;
    private final Context context;
    private final EvIvBar hpBar;
    private final EvIvBar atkBar;
    private final EvIvBar defBar;
    private final EvIvBar spAtkBar;
    private final EvIvBar spDefBar;
    private final EvIvBar speedBar;
    private final PkmnItem infoItem;
    private final TextView evSumText;
    private final ImageView warnIcon;
    private final ProgressBar evTotalBar;


    public EvIvEditorView(LayoutInflater inflater, ViewGroup parent,  boolean evMode) {
        this.evMode = evMode;

        View rootView = inflater.inflate(R.layout.fragment_editor_ev_iv, parent, false);
        setRootView(rootView);

        Context context = inflater.getContext();
        this.context = context;

        // Both arrays are indexed 0..5 as HP, Atk, Def, SpAtk, SpDef, Speed, the same indices
        // later given to the bars.
        int[] data = evMode ?
                TeamEditorActivity.Companion.getEditedPokemon().getEvs() :
                TeamEditorActivity.Companion.getEditedPokemon().getIvs();

        TextView title = getRootView().findViewById(R.id.pkmn_editor_ev_iv_title);
        title.setTextColor(ThemeManager.getTextPrimaryColorValue());

        View viewInfo = getRootView().findViewById(R.id.pkmn_editor_info);
        infoItem = (PkmnItem) viewInfo;
        // The info item only shows hidden power data, which is derived from IVs, so it is hidden
        // for EVs.
        infoItem.setVisibility(evMode ?
                View.GONE :
                View.VISIBLE);
        infoItem.setArrowVisibility(false);
        // Starts blank; onEditDone fills in the real text and color at the end of the constructor.
        infoItem.bind("", 0, false);

        View viewWarn = getRootView().findViewById(R.id.pkmn_editor_warn);
        warnIcon = (ImageView) viewWarn;

        View viewProgressTotalEv = getRootView().findViewById(R.id.pkmn_editor_ev_total);
        evTotalBar = (ProgressBar) viewProgressTotalEv;
        Drawable progressDrawable = evTotalBar.getProgressDrawable();
        // SRC_IN recolors the progress drawable's opaque pixels in the theme's primary color and
        // keeps their shape.
        progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ThemeManager.getPrimaryColor(), BlendModeCompat.SRC_IN));
        evTotalBar.setSecondaryProgressTintList(ColorStateList.valueOf(ThemeManager.getPrimaryColor()));

        View viewEvLayout = getRootView().findViewById(R.id.pkmn_editor_ev_layout);
        ((ConstraintLayout)viewEvLayout).setVisibility(evMode ?
                View.VISIBLE :
                View.GONE);

        View viewEvTotal = getRootView().findViewById(R.id.pkmn_editor_ev_sum);
        evSumText = (TextView) viewEvTotal;
        evSumText.setTextColor(ThemeManager.getOverlayColor());

        View viewHp = getRootView().findViewById(R.id.pkmn_editor_bar_hp);
        hpBar = (EvIvBar) viewHp;

        View viewAtk = getRootView().findViewById(R.id.pkmn_editor_bar_atk);
        atkBar = (EvIvBar) viewAtk;

        View viewDef = getRootView().findViewById(R.id.pkmn_editor_bar_def);
        defBar = (EvIvBar) viewDef;

        View viewSpAtk = getRootView().findViewById(R.id.pkmn_editor_bar_atksp);
        spAtkBar = (EvIvBar) viewSpAtk;

        View viewSpDef = getRootView().findViewById(R.id.pkmn_editor_bar_defsp);
        spDefBar = (EvIvBar) viewSpDef;

        View viewSpeed = getRootView().findViewById(R.id.pkmn_editor_bar_speed);
        speedBar = (EvIvBar) viewSpeed;

        int hpFactor = data[0];
        Context ctx = this.context;
        // The second argument is the id the bar reports back in onValueChanged, so it must match
        // the array index written there.
        hpBar.setup(ctx, 0, hpFactor, evMode, this);
        atkBar.setup(ctx, 1, data[1], evMode, this);
        defBar.setup(ctx, 2, data[2], evMode, this);
        spAtkBar.setup(ctx, 3, data[3], evMode, this);
        spDefBar.setup(ctx, 4, data[4], evMode, this);
        speedBar.setup(ctx, 5, data[5], evMode, this);
        title.setText(evMode ?
                R.string.pkmn_editor_ev_long :
                R.string.pkmn_editor_iv_long);

        // Fills the hidden power info for the starting IVs; it does nothing in EV mode.
        onEditDone();
    }

    // Hidden power damage from the second lowest bit of each IV (order HP, Atk, Def, Speed, SpAtk, SpDef)
    private int computeHiddenPowerDamage(int[] ivs) {
        // Bit weights are HP 1, Atk 2, Def 4, Speed (ivs[5]) 8, SpAtk (ivs[3]) 16, SpDef (ivs[4])
        // 32, giving 0..63, scaled to 30..70. With every IV at 31 the sum is 63, 63*40/63 = 40,
        // plus 30 gives 70; with every IV at 0 the result is 30.
        return (int) Math.floor((((ivs[0] >> 1 & 1) + ((ivs[1] >> 1 & 1) << 1) + ((ivs[2] >> 1 & 1) << 2) + ((ivs[5] >> 1 & 1) << 3) + ((ivs[3] >> 1 & 1) << 4) + ((ivs[4] >> 1 & 1) << 5)) * 40) / 63.0) + 30;
    }

    // Hidden power type index from the lowest bit of each IV
    private int computeHiddenPowerType(int[] ivs) {
        // Same bit weighting on the lowest bits, scaled to 0..15 and offset by 2, so the index is
        // always 2..17. All IVs odd gives 63*15/63 + 2 = 17; only HP odd gives floor(15/63) + 2 =
        // 2.
        return (int) Math.floor((((ivs[0] & 1) + ((ivs[1] & 1) << 1) + ((ivs[2] & 1) << 2) + ((ivs[5] & 1) << 3) + ((ivs[3] & 1) << 4) + ((ivs[4] & 1) << 5)) * 15) / 63.0) + 2;
    }

    @Override
    public void onEditDone() {
        if(!evMode) {
            // Built in bar order, not hidden power order; the compute methods reorder it through
            // ivs[3], ivs[4] and ivs[5].
            int[] ivs = {hpBar.getValue(), atkBar.getValue(), defBar.getValue(), spAtkBar.getValue(), spDefBar.getValue(), speedBar.getValue()};

            int type = computeHiddenPowerType(ivs);
            // type_list needs at least 18 entries, because the index can reach 17.
            String typeName = context.getResources().getStringArray(R.array.type_list)[type];

            infoItem.setText(context.getString(R.string.pkmn_editor_iv_total, typeName));
            infoItem.setTextSecondary(context.getString(R.string.pkmn_editor_iv_damage, computeHiddenPowerDamage(ivs)));
            infoItem.setColor(ThemeManager.getTypeColor(context, type));

        }

    }

    @Override
    @SuppressLint("")
    public void onValueChanged(int id, int value) {
        // Writes into the edited Pokémon's array itself, so changes take effect without a separate
        // save step.
        if(evMode)
            TeamEditorActivity.Companion.getEditedPokemon().getEvs()[id] = value;
        else
            TeamEditorActivity.Companion.getEditedPokemon().getIvs()[id] = value;

        if(evMode) {
            // Summed from the bars' current values, which already include the value just reported.
            int total = 0;

            total += hpBar.getValue();
            total += atkBar.getValue();
            total += defBar.getValue();
            total += spAtkBar.getValue();
            total += spDefBar.getValue();
            total += speedBar.getValue();

            String s = total + " / 510";
            SpannableString ss = new SpannableString(s);
            // Halves the size of the " / 510" part only; for a total of 252 the span covers
            // characters 3 to 9 of "252 / 510".
            ss.setSpan(new RelativeSizeSpan(0.5f), String.valueOf(total).length(), s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);



            evSumText.setText(ss);
            evTotalBar.setProgress(total);
            // The icon shows only while the total is above 510; for example 252 + 252 + 6 = 510
            // keeps it hidden and 511 shows it. The visibility checks skip calls that would not
            // change anything.
            if(total > 510 && warnIcon.getVisibility() == View.GONE)
                warnIcon.setVisibility(View.VISIBLE);
            else if(total <= 510 && warnIcon.getVisibility() == View.VISIBLE)
                warnIcon.setVisibility(View.GONE);

        }
    }
}
