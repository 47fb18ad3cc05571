/*
 * Lets the user enter six observed stat values plus either IVs or EVs, pick a level and nature,
 * and then shows the missing EV or IV for each stat in a dialog. onCreateView builds the screen,
 * fills the forms array from the hp, atk, def, atk_sp, def_sp and speed views, and wires the
 * level, nature and result buttons. The result button runs showResults, which calls calculateValue
 * once per stat and lists the rows through EvIvPopupAdapter. Species stats and the dialog title
 * come from getPokemon(), so bindPokemon must run before results are requested.
 */
package app.pokemon.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.pokemon.model.Nature;
import app.pokemon.model.PokemonData;

import com.norrora.pocketdexter.R;
import com.norrora.pocketdexter.tools.ThemeManager;
import com.norrora.pocketdexter.ui.AlertDialogsKt;
import com.norrora.pocketdexter.ui.EvIvForm;

import java.util.HashMap;

public final class EvIvFragment extends BaseToolFragment {
  /**
   * When true, the inputs are IVs and the results are EVs (0 to 252, with a total row); when
   * false, the inputs are EVs and the results are IVs (0 to 31).
   */
  private boolean ivMode;
  /**
   * Built lazily by findCachedViewById and emptied by clearFindViewByIdCache, which onDestroyView calls.
   */
  private HashMap viewCache;
  /**
   * Level used in the formulas; the picker limits it to 1 to 100, and the neutral button resets it
   * to 50.
   */
  private int level = 50;
  /**
   * Replaced with Nature(ctx, 0) on every onCreateView and with the picked entry afterwards; its
   * id selects the stat multiplier.
   */
  private Nature nature = new Nature();
  /**
   * Empty until onCreateView fills it with six forms; showResults reads indexes 0 to 5, so it
   * needs the view built first.
   */
  private EvIvForm[] forms = new EvIvForm[0];

  public final boolean getIvMode() {
    return ivMode;
  }

  public final void setIvMode(boolean ivMode) {
    this.ivMode = ivMode;
  }

  /**
   * Fills one prebuilt row per stat, marks any result outside the allowed range as an error, and
   * shows the rows in a list dialog titled with the pokemon's name.
   */
  private void showResults(final Context context, final boolean ivMode) {
    String[] arr = context.getResources().getStringArray(R.array.stats);

    // Six stat rows, plus a total row when showing EVs
    final int stats = ivMode ? 6 : 5;

    final View[] items = new View[stats + 1];
    for (int i = 0; i < items.length; i++) {
      items[i] = View.inflate(context, R.layout.item_popup_ev_iv, null);
    }

    // Set when any stat is out of range; the EV total row then shows the error text instead of a
    // partial sum.
    final boolean[] isError = {false};
    int total = 0;
    for (int i = 0; i <= 5; i++) {
      EvIvForm form = forms[i];
      int value = calculateValue(nature.getId(), level, i, form.getStat(), form.getEvIv(), ivMode);
      TextView itemTitle = (TextView) items[i].findViewById(R.id.item_stat);
      TextView itemValue = (TextView) items[i].findViewById(R.id.item_value);
      itemTitle.setText(arr[i]);
      // The valid range depends on the mode: 0 to 252 for EVs and 0 to 31 for IVs. An invalid
      // value is left out of the total.
      if (value < 0 || (value > 252 && ivMode) || (value > 31 && !ivMode)) {
        itemValue.setText(R.string.tool_ev_iv_error);
        isError[0] = true;
      } else {
        itemValue.setText(ivMode ? context.getString(R.string.tool_ev_iv_ev_value, value) : context.getString(R.string.tool_ev_iv_iv_value, value));
        total += value;
      }
    }

    if (ivMode) {
      TextView itemTitle = (TextView) items[6].findViewById(R.id.item_stat);
      TextView itemValue = (TextView) items[6].findViewById(R.id.item_value);
      itemTitle.setText(R.string.tool_ev_iv_ev_total);
      if (isError[0]) {
        itemValue.setText(R.string.tool_ev_iv_error);
      } else {
        itemValue.setText(context.getString(R.string.tool_ev_iv_ev_total_value, total));
      }
    }

    AlertDialog.Builder builder = AlertDialogsKt.createThemedDialog(context);
    builder.setTitle(ivMode ? context.getString(R.string.tool_ev_iv_ev_for_pkmn, getPokemon().getName()) : context.getString(R.string.tool_ev_iv_iv_for_pkmn, getPokemon().getName()));
    builder.setAdapter(new EvIvPopupAdapter(items.length, items), null);
    builder.setPositiveButton("OK", null);
    builder.show();
  }

  /**
   * Inverts the stat formula. baseStat is the observed stat entered in the form, evs is the
   * entered EV or IV, and detailStat is the species stat. Without ivMode it returns the IV; with
   * ivMode it solves for the EV term and multiplies it by 4. HP (statId 0) removes the 10 and 100
   * offsets, while other stats first divide out the nature multiplier and subtract 5.
   */
  private int calculateValue(int natureId, int level, int statId, int baseStat, int evs, boolean ivMode) {
    int detailStat = getPokemon().getStats().getStat(statId);
    // The multiplier comes from a fresh Nature built from the id, not from the nature field.
    float mod = (new Nature(natureId)).getStatMultiplier(statId);

    // Example for an HP IV at level 50 with observed 145, 0 EVs and base 80:
    // floor(135*100/50)=270, minus 0, minus 160, minus 100 gives 10. The same case in ivMode with
    // IV 10 gives (270-10-160-100)*4 = 0 EVs. For a non-HP stat with observed 70, multiplier 1.0,
    // base 50 and 0 EVs: (70-5)*2 = 130, minus 100 gives IV 30.
    return ((int) Math.floor(
        !ivMode && statId == 0
            ? Math.floor((baseStat - 10) * 100.0 / level) - Math.floor(evs / 4.0) - (detailStat * 2) - 100.0
            : !ivMode
            ? Math.floor((Math.floor(baseStat * 1.0 / mod) - 5) * 100.0f / level) - Math.floor(evs / 4.0) - (detailStat * 2)
            : (statId == 0
            ? Math.floor((baseStat - 10) * 100.0 / level) - (evs) - (detailStat * 2) - 100.0
            : Math.floor((Math.floor(baseStat * 1.0 / mod) - 5.0f) * 100.0f / level) - (evs) - (detailStat * 2)) * 4
    )
    );
  }

  @Override
  public void clearFindViewByIdCache() {
    if (viewCache != null) {
      viewCache.clear();
    }
  }

  @Override
  public void bindPokemon(Context context, PokemonData args) {
    setPokemon(args);
  }

  /**
   * Looks a view up once under the current root and reuses it until the cache is cleared.
   */
  public View findCachedViewById(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(id);
    if (view == null) {
      View root = getView();
      // Nothing is cached here, so a later call can still succeed once getView() returns a view.
      if (root == null) {
        return null;
      }

      view = root.findViewById(id);
      // A null result from findViewById is stored too, but it still counts as a miss, so the next
      // call looks it up again.
      viewCache.put(id, view);
    }

    return view;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final Context ctx = inflater.getContext();
    // Layout mode 1 marks IV input and 2 marks EV input.
    int mode = ivMode ? 1 : 2;
    setLayoutMode(mode);
    // Resets the nature to index 0 each time the view is rebuilt, while level keeps its last
    // value.
    nature = new Nature(ctx, 0);
    View rootView = inflater.inflate(com.norrora.pocketdexter.R.layout.fragment_ev_iv, container, false);

    TextView title0 = (TextView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_value);
    title0.setTextColor(ThemeManager.getTextPrimaryColorValue());
    TextView title1 = (TextView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_label);
    title1.setTextColor(ThemeManager.getTextPrimaryColorValue());
    title1.setText(ivMode ? "IV" : "EV");

    CardView levelCard = (CardView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_level_card);
    CardView natureCard = (CardView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_nature_card);

    levelCard.setCardBackgroundColor(ThemeManager.getActionColor());
    natureCard.setCardBackgroundColor(ThemeManager.getActionColor());

    TextView levelView = (TextView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_level_value);
    TextView natureView = (TextView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_nature);
    levelView.setTextColor(ThemeManager.getOverlayColor());
    natureView.setTextColor(ThemeManager.getOverlayColor());
    levelView.setText(String.valueOf(level));
    natureView.setText(nature.getName());

    TextView levelTitle = (TextView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_level);
    TextView natureTitle = (TextView) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_nature_title);
    levelTitle.setTextColor(ThemeManager.getOverlayColor());
    natureTitle.setTextColor(ThemeManager.getOverlayColor());

    // Order matters: index i is passed to setup and to calculateValue as the stat id, and it
    // labels the row with the i-th entry of R.array.stats.
    this.forms = new EvIvForm[]
        {
            (EvIvForm) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_hp),
            (EvIvForm) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_atk),
            (EvIvForm) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_def),
            (EvIvForm) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_atk_sp),
            (EvIvForm) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_def_sp),
            (EvIvForm) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_speed)
        };
    for (int i = 0; i < 6; i++) {
      this.forms[i].setup(ctx, i, 0, 0, ivMode);
    }
    levelCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        View pickerView = View.inflate(ctx, R.layout.popup_number_picker, null);
        final NumberPicker picker = (NumberPicker) pickerView.findViewById(R.id.popup_number_picker);
        // The picker runs from 1 to 100 without wrap-around and starts at the current level.
        picker.setMaxValue(100);
        picker.setMinValue(1);
        picker.setWrapSelectorWheel(false);
        picker.setValue(EvIvFragment.this.level);
        AlertDialog.Builder builder = AlertDialogsKt.createDarkDialog(ctx);
        builder.setTitle(R.string.pkmn_editor_level_label);
        builder.setView(pickerView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            EvIvFragment.this.level = picker.getValue();
            // Updates the label through findCachedViewById, which looks it up under getView().
            TextView levelValue = (TextView) EvIvFragment.this.findCachedViewById(R.id.tool_ev_iv_level_value);
            levelValue.setText(String.valueOf(EvIvFragment.this.level));
          }
        });
        builder.setNeutralButton(R.string.tool_ev_iv_set_50, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            EvIvFragment.this.level = 50;
            TextView levelValue = (TextView) EvIvFragment.this.findCachedViewById(R.id.tool_ev_iv_level_value);
            levelValue.setText(String.valueOf(EvIvFragment.this.level));
          }
        });
        builder.show();
      }
    });
    natureCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        AlertDialog.Builder builder = AlertDialogsKt.createDarkDialog(ctx);
        // List positions double as nature ids: the checked item is the current id, and the picked
        // position builds the new Nature.
        builder.setSingleChoiceItems(ctx.getResources().getStringArray(R.array.natures), EvIvFragment.this.nature.getId(), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            EvIvFragment.this.nature = new Nature(ctx, which);
            TextView natureValue = (TextView) EvIvFragment.this.findCachedViewById(R.id.tool_ev_iv_nature);
            natureValue.setText(EvIvFragment.this.nature.getName());
            // Dismissing on selection makes a confirm button unnecessary; Cancel keeps the old
            // nature.
            dialog.dismiss();
          }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
      }
    });
    Button result = (Button) rootView.findViewById(com.norrora.pocketdexter.R.id.tool_ev_iv_result);
    result.setBackground(new ColorDrawable(ThemeManager.getActionColor()));
    result.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Reads the mode at click time, so a setIvMode call made after the view was built changes
        // the computation but not the input labels set earlier.
        EvIvFragment.this.showResults(ctx, EvIvFragment.this.getIvMode());
      }
    });
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearFindViewByIdCache();
  }
}
